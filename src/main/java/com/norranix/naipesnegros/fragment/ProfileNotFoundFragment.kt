/*
 * The User arrives through the navigation arguments in onCreate and is forwarded unchanged to the
 * sign-up destination by the create button; the back button returns to the previous destination.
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
import com.norranix.naipesnegros.model.User

/**
 * Shown when the Facebook account is linked to no profile; it offers to create one with the
 * Facebook data.
 */
class ProfileNotFoundFragment : Fragment() {

    /**
     * Stays null when the fragment has no arguments, and that null is then passed on to sign-up.
     */
    private var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        arguments?.let {
            user = ProfileNotFoundFragmentArgs.fromBundle(it).user
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile_not_found, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.createProfileButton).setOnClickListener {
            findNavController().navigate(
                ProfileNotFoundFragmentDirections.actionProfileNotFoundFragmentToSignUpFragment(user)
            )
        }
        view.findViewById<Button>(R.id.backButton).setOnClickListener {
            // Pops one entry, returning to whichever screen opened this one.
            findNavController().popBackStack()
        }
    }
}
