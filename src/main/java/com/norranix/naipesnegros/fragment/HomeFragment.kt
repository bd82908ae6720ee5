/*
 * Runs the home screen, which registers this device's push token with the server, starts the intro
 * music and sends the user into a simple match or a tournament. Each match button shows a loading
 * dialog and requests a prelounge from RestApi, passing true for tournaments. A response carrying
 * a prelounge either navigates at once or first shows a gift-coins alert. Accepting that alert
 * reads isTournament and the stored prelounge to choose the destination. The host activity must
 * implement MediaPlayerInterface, and injection in onCreate must come before onViewCreated reads
 * sharedPreferences.
 */
package com.norranix.naipesnegros.fragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.application.App
import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.dialog.LoadingDialog
import com.norranix.naipesnegros.extension.showAllowingStateLoss
import com.norranix.naipesnegros.iface.MediaPlayerInterface
import com.norranix.naipesnegros.model.DeviceToken
import com.norranix.naipesnegros.model.Prelounge
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.model.response.RestResponse
import com.norranix.naipesnegros.network.RestApi
import com.google.firebase.iid.FirebaseInstanceId
import javax.inject.Inject

/**
 * Serves as listener for both the loading dialog and the alert dialog, so their button clicks come
 * back here.
 */
class HomeFragment : BaseFragment(),
    LoadingDialog.LoadingDialogListener,
    AlertMessageDialog.NoticeDialogListener {

    /**
     * Filled by appComponent.inject in onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var sharedPreferences : SharedPreferences

    /**
     * Set from the host context in onAttach and stays null before attach.
     */
    private var mediaPlayer : MediaPlayerInterface? = null
    /**
     * Holds the prelounge from the latest button response, overwritten on each reply and null when
     * the response has none; gotoSimpleMatch and gotoTournament do nothing while it is null.
     */
    var prelounge : Prelounge? = null
    /**
     * Only set when a gift alert is about to show, so it records which button led to the pending
     * alert.
     */
    var isTournament : Boolean = false
    /**
     * The alert currently shown by showDialog, kept so the next call can dismiss it.
     */
    var dialog: DialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        (activity?.applicationContext as App).appComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host without MediaPlayerInterface fails here rather than on later music
        // calls.
        if (context is MediaPlayerInterface) {
            mediaPlayer = context
        } else {
            throw ClassCastException(context.toString() + " must implement MediaPlayerInterface")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sendTokenToServer()

        setupUI(view)

        view.findViewById<ImageButton>(R.id.coinsButton).setOnClickListener {
            findNavController().navigate(R.id.action_HomeFragment_to_BuyCoinsFragment)
        }

        // Defaults to true when the key is missing; true gives volume 0.2 and false gives 0, and
        // the music is started in both cases.
        val sound = sharedPreferences.getBoolean("sound", true)
        mediaPlayer?.setVolume(if (sound) 0.2f else 0f)
        mediaPlayer?.startIntroMusic()
    }

    override fun setupUI(view: View) {
        super.setupUI(view)

        view.findViewById<Button>(R.id.backButton).setOnClickListener(onBackButtonClicked)
        view.findViewById<ImageButton>(R.id.simpleMatchButton).setOnClickListener(onSimpleMatchButtonClicked)
        view.findViewById<ImageButton>(R.id.tournamentButton).setOnClickListener(onTournamentButtonClicked)

        // Only an explicit false hides the button; with no current user the comparison is false
        // and the button stays visible.
        view.findViewById<ImageButton>(R.id.coinsButton).visibility = if (User.currentUser?.coinsEnabled == false) View.GONE else View.VISIBLE

        view.findViewById<TextView>(R.id.versionTextView).text = "v1.0.64"
    }

    private val onBackButtonClicked = View.OnClickListener {
        findNavController().navigate(R.id.action_HomeFragment_to_StartFragment)
    }

    private val onSimpleMatchButtonClicked = View.OnClickListener {
        val dialog = LoadingDialog(this, "Ingresar", "Ingresando...", "Cancelar")
        // Throws IllegalStateException if the fragment has no activity.
        dialog.show(checkNotNull(activity?.supportFragmentManager), "LoadingDialog")

        val simpleMatch = retrofit.create(RestApi::class.java).prelounge()

        // The loading dialog closes whatever the outcome; throwable is not read, and a reply
        // without a prelounge leaves the user on this screen.
        simpleMatch?.process { response, throwable ->
            dialog.dismiss()

            prelounge = response?.prelounge
            val giftCoins = response?.coins ?: 0
            if (prelounge != null) {
                // For example, 1 coin gives "1 moneda" and 3 gives "3 monedas".
                if (giftCoins > 0) {
                    // Set before the alert so onDialogPositiveClick routes to the simple match.
                    isTournament = false
                    // Adds the gift locally, treating null coins as 0: 5 held plus 2 gifted gives
                    // 7.
                    User.currentUser?.coins = (User.currentUser?.coins ?: 0) + giftCoins
                    showDialog("Has recibido de regalo $giftCoins moneda" + (if (giftCoins > 1) "s" else "") + " por ingresar el día de hoy. ¡Sigue ingresando para obtener más regalos!", "¡Felicitaciones!", "Aceptar", this)
                } else {
                    gotoSimpleMatch()
                }
            }
        }
    }

    private val onTournamentButtonClicked = View.OnClickListener {
        val dialog = LoadingDialog(this, "Ingresar", "Ingresando...", "Cancelar")
        dialog.show(checkNotNull(activity?.supportFragmentManager), "LoadingDialog")

        val tournament = retrofit.create(RestApi::class.java).prelounge(true)

        tournament?.process { response, throwable ->
            dialog.dismiss()

            prelounge = response?.prelounge
            val giftCoins = response?.coins ?: 0
            if (prelounge != null) {
                if (giftCoins > 0) {
                    // Set before the alert so onDialogPositiveClick routes to the tournament.
                    isTournament = true
                    User.currentUser?.coins = (User.currentUser?.coins ?: 0) + giftCoins
                    showDialog("Has recibido de regalo $giftCoins moneda" + (if (giftCoins > 1) "s" else "") + " por ingresar el día de hoy. ¡Sigue ingresando para obtener más regalos!", "¡Felicitaciones!", "Aceptar", this)
                } else {
                    gotoTournament()
                }
            }
        }
    }

    private fun sendTokenToServer() {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            val context = getActivity() ?: return@addOnCompleteListener
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }

            // Reached only after a successful task; the !! throws if the result is still null.
            val token = task.result!!.token

            val deviceId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )

            // The token is stored locally before and regardless of the server registration.
            userStore.setDeviceToken(token)

            val deviceToken = DeviceToken("android", deviceId, token)

            val simpleCall = retrofit.create(RestApi::class.java).registerToken(deviceToken)
            // The empty callback ignores both the response and any error.
            simpleCall?.process { response: RestResponse?, throwable: Throwable? ->}
        }
    }

    fun showDialog(description: String, title: String = "Partida", okButtonText: String = "Aceptar", listener: AlertMessageDialog.NoticeDialogListener? = null) {
        // The previous alert is only dismissed while attached; detached, it is just replaced in
        // the field.
        if (activity != null) {
            this.dialog?.dismissAllowingStateLoss()
        }

        // With no listener given, this fragment receives the click.
        this.dialog = AlertMessageDialog(listener ?: this@HomeFragment, title, description, okButtonText, false)
        this.dialog!!.showAllowingStateLoss(activity?.supportFragmentManager, "AlertMessageDialog")
    }

    fun gotoSimpleMatch() {
        // Navigates only when a prelounge is held, passing it as the destination argument.
        prelounge?.let {
            findNavController().navigate(HomeFragmentDirections.actionHomeFragmentToSimpleMatchFragment(it))
        }
    }

    fun gotoTournament() {
        prelounge?.let {
            findNavController().navigate(HomeFragmentDirections.actionHomeFragmentToTournamentFragment(it))
        }
    }

    override fun onDialogPositiveClick(dialog: DialogFragment) {
        // Only closes the dialog, with no navigation.
        dialog.dismiss()
    }

    /**
     * After the gift alert is accepted, continues to the destination chosen by the button that
     * produced it.
     */
    override fun onDialogPositiveClick(dialog: DialogFragment, cancellable: Boolean) {
        dialog.dismissAllowingStateLoss()

        if (isTournament) {
            gotoTournament()
        } else {
            gotoSimpleMatch()
        }
    }

}
