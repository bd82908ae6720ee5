/*
 * Runs the start screen: it inflates the layout, wires its buttons and ties the intro music to a
 * stored sound setting. Dependencies come from the application component in onCreate, and the host
 * activity becomes the media player in onAttach. Both are in place before onViewCreated uses them.
 * The "sound" entry in SharedPreferences is the shared state: onViewCreated reads it to set the
 * icon and volume, and the sound button flips it. Other buttons go through the navigation
 * controller to home, login options, sign up or contact, or open external links built from the
 * configured base URL.
 */
package com.norranix.naipesnegros.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.application.App
import com.norranix.naipesnegros.config.Config
import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.iface.MediaPlayerInterface
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.store.UserStore
import javax.inject.Inject
import retrofit2.Retrofit

class StartFragment : Fragment(), AlertMessageDialog.NoticeDialogListener {
    private var mediaPlayer: MediaPlayerInterface? = null

    @Inject
    lateinit var config: Config
    @Inject
    lateinit var sharedPreferences: SharedPreferences
    @Inject
    lateinit var userStore: UserStore
    @Inject
    lateinit var retrofit: Retrofit

    override fun onCreate(savedInstanceState: Bundle?) {
        (activity?.applicationContext as App).appComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement MediaPlayerInterface. Any other host fails here at attach time
        // rather than later when music is started or the volume is set.
        mediaPlayer = if (context is MediaPlayerInterface) {
            context
        } else {
            throw ClassCastException("$context must implement MediaPlayerInterface")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_start, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.playButton).setOnClickListener(onPlayButtonClicked)
        requireView().findViewById<ImageButton>(R.id.createProfileButton).setOnClickListener(onCreateProfileButtonClicked)
        requireView().findViewById<ImageButton>(R.id.soundButton).setOnClickListener(onSoundButtonClicked)

        mediaPlayer?.startIntroMusic()
        // A missing preference counts as sound on. The icon helper takes a muted flag, so the
        // value is negated. The volume is 0 when muted and 0.20 otherwise.
        val isSound = sharedPreferences.getBoolean("sound", true)
        setVolumeButtonState(!isSound)
        mediaPlayer?.setVolume(if (!isSound) 0.0f else 0.20f)

        requireView().findViewById<ImageButton>(R.id.facebookButton).setOnClickListener {
            // The path segment is appended straight onto baseUrl(), so any separator must already
            // be part of that string.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${config.baseUrl()}facebook")))
        }
        requireView().findViewById<ImageButton>(R.id.twitterButton).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${config.baseUrl()}twitter")))
        }
        requireView().findViewById<ImageButton>(R.id.instagramButton).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${config.baseUrl()}instagram")))
        }
        requireView().findViewById<ImageButton>(R.id.contactButton).setOnClickListener {
            val navController = findNavController()
            val action = StartFragmentDirections.actionStartFragmentToContactFragment()
            navController.navigate(action)
        }
    }

    private fun setVolumeButtonState(isMuted: Boolean) {
        val soundButton = requireView().findViewById<ImageButton>(R.id.soundButton)
        soundButton.setImageDrawable(ResourcesCompat.getDrawable(
            resources, if (isMuted) R.drawable.ic_sound_off else R.drawable.ic_sound_on, null
        ))
    }

    private val onPlayButtonClicked = View.OnClickListener {
        // Home is reached only when a token is stored and User.currentUser is set. If either is
        // missing, the user goes to the second login options route.
        if (userStore.isUserLoggedIn() && User.currentUser != null) {
            findNavController().navigate(R.id.action_StartFragment_to_HomeFragment)
        } else {
            findNavController().navigate(R.id.action_StartFragment_to_LoginOptionsFragment2)
        }
    }

    private val onSoundButtonClicked = View.OnClickListener {
        // Reads the current setting and writes its opposite. For example, a stored true means
        // sound was on, so the icon switches to muted, false is saved and the volume drops to 0. A
        // second tap restores the on icon and 0.20.
        val isSound = sharedPreferences.getBoolean("sound", true)
        setVolumeButtonState(isSound)
        sharedPreferences.edit().putBoolean("sound", !isSound).apply()
        mediaPlayer?.setVolume(if (isSound) 0.0f else 0.20f)
    }

    private val onCreateProfileButtonClicked = View.OnClickListener {
        // The stored token and the current user are cleared before navigating. With
        // User.currentUser null, a later play tap cannot reach home until it is set again.
        userStore.removeAccessToken()
        User.currentUser = null
        findNavController().navigate(R.id.action_StartFragment_to_LoginOptionsFragment)
    }

    override fun onDialogPositiveClick(dialog: DialogFragment, cancellable: Boolean) {
        // The dialog is dismissed first, then the app navigates to the sign up screen.
        dialog.dismiss()
        findNavController().navigate(R.id.action_StartFragment_to_SignUpFragment)
    }
}
