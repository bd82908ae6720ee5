/*
 * Shows the login error screen and wires its three buttons to navigation: create a profile through
 * the sign-up action, go back by popping the back stack, or open password recovery. The layout is
 * inflated in onCreateView, and the listeners are attached in onViewCreated once the view exists.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.norranix.naipesnegros.R

class LoginErrorFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI(view)
    }

    private fun setupUI(view: View) {
        // Botón para crear perfil
        this.view!!.findViewById<Button>(R.id.createProfileButton).setOnClickListener {
            findNavController().navigate(R.id.action_LoginErrorFragment_to_SignUpFragment)
        }

        // Botón para volver atrás
        this.view!!.findViewById<Button>(R.id.backButton).setOnClickListener {
            // popBackStack returns to whichever destination opened this screen.
            findNavController().popBackStack()
        }

        // Botón para recuperar contraseña
        this.view!!.findViewById<Button>(R.id.recoverPasswordButton).setOnClickListener {
            // Navigates by destination id instead of an action, so no action from this fragment to
            // recovery is needed.
            findNavController().navigate(R.id.RecoverFragment)
        }
    }
}
