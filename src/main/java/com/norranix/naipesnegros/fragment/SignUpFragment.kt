/*
 * Shows one form that both creates an account and edits an existing one, fills it from a passed or
 * current user, and sends it to the REST service. Send copies the form into user, then calls
 * register when user has no id and editProfile otherwise. Both replies go through responseHandler,
 * which dismisses the shared loading dialog and then navigates or shows a message. Avatar pictures
 * come from the host activity or from a Facebook picture; uploadPicture and doUpload store the
 * returned id in user, and it goes out on the next send. Injection in onCreate must run before any
 * injected field is read.
 */
package com.norranix.naipesnegros.fragment

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.application.App
import com.norranix.naipesnegros.config.Config
import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.dialog.LoadingDialog
import com.norranix.naipesnegros.iface.BackableFragment
import com.norranix.naipesnegros.iface.MediaPlayerInterface
import com.norranix.naipesnegros.manager.SoundManager
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.model.Voice
import com.norranix.naipesnegros.model.response.RestResponse
import com.norranix.naipesnegros.network.RestApi
import com.norranix.naipesnegros.store.UserStore
import com.norranix.naipesnegros.ui.Checkbox
import com.norranix.naipesnegros.ui.MultiSelect
import com.norranix.naipesnegros.ui.SegmentedControl
import com.norranix.naipesnegros.utils.InputUtils
import com.bumptech.glide.Glide

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import javax.inject.Inject
import javax.inject.Named

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Retrofit

/**
 * Passes itself as the listener to both the loading and alert dialogs it creates, and acts as a
 * BackableFragment whose back press pops the navigation stack.
 */
class SignUpFragment :
    Fragment(),
    LoadingDialog.LoadingDialogListener,
    AlertMessageDialog.NoticeDialogListener,
    BackableFragment {
    /**
     * Client for the register, editProfile, login and user calls.
     */
    @Inject
    lateinit var retrofit: Retrofit

    /**
     * Separate client used only by doUpload for picture uploads.
     */
    @Inject
    @Named("Pictures")
    lateinit var retrofitPictures: Retrofit

    @Inject
    lateinit var config: Config

    @Inject
    lateinit var soundManager: SoundManager

    /**
     * Form data holder. onCreate sets it from the arguments or User.currentUser; the first send or
     * upload creates an empty one if it is still null; every send overwrites it field by field.
     */
    var user: User? = null

    /**
     * Loading dialog of the latest send, dismissed by responseHandler; uploads show their own
     * local dialog, not this one.
     */
    var dialog: LoadingDialog? = null
    /**
     * Set in onAttach, which throws if the host does not implement the interface.
     */
    private var takePictureInterface: TakePictureInterface? = null
    @Inject
    lateinit var userStore: UserStore

    private var mediaPlayer: MediaPlayerInterface? = null

    /**
     * The selector's position is saved as voicesMode, while each Voice's gender and index pick the
     * sample to play. For example, position 2 plays the "m" sample with index 2, and position 9
     * plays the "m" sample with index 0.
     */
    val voicesOptions =
        arrayListOf(
            Voice("Tom\u00e1s Denight", "m", 1),
            Voice("Eli Lightblue", "f", 0),
            Voice("Pablito Cancheretti", "m", 2),
            Voice("Carla Patu", "f", 1),
            Voice("Gustavo Zarro\u0301n", "m", 3),
            Voice("Mimi Mosa", "f", 2),
            Voice("Jose\u0301 Cepaz", "m", 4),
            Voice("Ani G", "f", 3),
            Voice("Oriana Tag", "m", 5),
            Voice("Toma\u0301s a las 0 Hs.", "m", 0),
        )

    /**
     * When both are present, User.currentUser overrides the user passed in the arguments, because
     * it is assigned second.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (arguments != null) {
            user = SignUpFragmentArgs.fromBundle(requireArguments()).user
        }

        if (User.currentUser != null) {
            user = User.currentUser
        }

        (activity?.applicationContext as App).appComponent.inject(this)

        // The injection above fills the lateinit fields, and soundManager would throw if read
        // before it. Releasing first drops any sounds still loaded before this screen loads its
        // own set.
        soundManager.release()
        soundManager.loadSounds(requireContext())

        // super.onCreate runs last, after user and the injected fields are ready.
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the load in onCreate so sample sounds do not outlive the fragment.
        soundManager.release()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_signup, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        setupUI(view)

        // mediaPlayer was set in onAttach, which runs before this, so music starts only once the
        // form is built.
        mediaPlayer?.startProfileMusic()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that is not a TakePictureInterface makes the cast fail, and the error is rethrown
        // with a readable message.
        try {
            takePictureInterface = context as TakePictureInterface
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement LoginInterface and TakePictureInterface")
        }

        // The host must also play music, otherwise attaching fails.
        if (context is MediaPlayerInterface) {
            mediaPlayer = context
        } else {
            throw ClassCastException("$context must implement MediaPlayerInterface")
        }
    }

    /**
     * Wires every control, then fills the form from user. The voice options must be set before
     * completeProfile selects one of them.
     */
    private fun setupUI(view: View) {
        requireView().findViewById<Button>(R.id.avatarButton).bringToFront()
        requireView().findViewById<Button>(R.id.avatarButton).setOnClickListener {
            displayImagePickerDialog()
        }
        requireView().findViewById<Button>(R.id.sendButton).setOnClickListener {
            // Nothing is sent and no loading dialog appears until the terms checkbox is ticked.
            val termsAccepted = requireView().findViewById<Checkbox>(R.id.termsCheckbox).isChecked()

            if (!termsAccepted) {
                showDialog("Debes aceptar el acuerdo de licencia de usuario y la pol\u00edtica de privacidad")
                return@setOnClickListener
            }

            // Send and cancel stay disabled until a dialog's positive click calls enableUI(true)
            // or the screen navigates away.
            enableUI(false)

            dialog =
                LoadingDialog(
                    this,
                    "Crear perfil",
                    "Aguarda mientras creamos tu perfil",
                    "Cancelar",
                )

            // Nothing is shown when the fragment has no activity, but the request below is still
            // sent.
            activity?.supportFragmentManager?.let { dialog?.show(it, "LoadingDialog") }

            // A new account starts from an empty User; an edit keeps the loaded one, including its
            // id and picture fields.
            if (user == null) {
                user = User()
            }

            user?.username = requireView().findViewById<EditText>(R.id.nicknameEditText).text.toString()
            user?.plainPassword = requireView().findViewById<EditText>(R.id.passwordEditText).text.toString()
            user?.firstName = requireView().findViewById<EditText>(R.id.firstNameEditText).text.toString()
            user?.lastName = requireView().findViewById<EditText>(R.id.lastNameEditText).text.toString()
            user?.email = requireView().findViewById<EditText>(R.id.emailEditText).text.toString()
            // Segment 0 maps to "m" and any other segment to "f"; completeProfile does the reverse
            // by selecting the second segment for "f".
            user?.gender =
                if (requireView().findViewById<SegmentedControl>(R.id.genderSegmentedControl).selectedSegment == 0) "m" else "f"
            // An empty field is sent as 0; otherwise the text is parsed, so "27" becomes 27.
            user?.age =
                if (requireView().findViewById<EditText>(R.id.ageEditText).text.toString().isEmpty()) {
                    0
                } else {
                    requireView().findViewById<EditText>(R.id.ageEditText).text.toString().toInt()
                }
            user?.chatEnabled = requireView().findViewById<Checkbox>(R.id.chatEnabledCheckbox).isChecked()
            // Cards segment 1 means alternateCards, while mode segment 0 means alternateMode. This
            // is why completeProfile selects the second mode segment when alternateMode is not
            // true.
            user?.alternateCards = requireView().findViewById<SegmentedControl>(R.id.cardsTypeSegmentedControl).selectedSegment == 1
            user?.alternateMode = requireView().findViewById<SegmentedControl>(R.id.modeSegmentedControl).selectedSegment == 0
            user?.voicesMode = requireView().findViewById<MultiSelect<Voice>>(R.id.voicesMultiSelect).selectedIndex()

            val service = retrofit.create(RestApi::class.java)

            // A user without an id has never been saved, so it is registered; one with an id is
            // edited.
            if (user?.id == null) {
                service.register(user)?.process(responseHandler)
            } else {
                service.editProfile(user)?.process(responseHandler)
            }
        }

        // Leaves without sending; onBackPressed does the same.
        requireView().findViewById<Button>(R.id.cancelButton).setOnClickListener {
            findNavController().popBackStack()
        }

        val gameVoicesSelector = view.findViewById<MultiSelect<Voice>>(R.id.voicesMultiSelect)

        // Any earlier sample is released before the newly picked voice plays, so samples never
        // overlap.
        gameVoicesSelector.setOnChangeListener { index ->
            val voice = voicesOptions[index]
            soundManager.release()
            soundManager.playSampleVoice(requireContext(), voice.gender, voice.index)
        }

        gameVoicesSelector.setOptions(voicesOptions)

        // Returning true consumes the editor action after hiding the keyboard.
        requireView().findViewById<EditText>(R.id.ageEditText).setOnEditorActionListener { _, _, _ ->
            InputUtils.hideKeyboard(requireActivity())
            true
        }

        completeProfile()

        InputUtils.setupTapOutside(requireView().findViewById<ConstraintLayout>(R.id.baseLayout), requireActivity())

        requireView().findViewById<Button>(R.id.privacyPolicyButton).setOnClickListener {
            // baseUrl is joined to the page name with no separator, so it must end with a slash
            // for these links to resolve.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(config.baseUrl() + "privacy.html"))
            startActivity(intent)
        }

        requireView().findViewById<Button>(R.id.termsButton).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(config.baseUrl() + "terms.html"))
            startActivity(intent)
        }

        // The terms box starts unticked each time the view is built, even when editing, so it must
        // be accepted on every send.
        requireView().findViewById<Checkbox>(R.id.termsCheckbox).uncheck()
    }

    /**
     * Toggles the same two buttons as updateUI.
     */
    private fun enableUI(enable: Boolean) {
        requireView().findViewById<Button>(R.id.sendButton).isEnabled = enable
        requireView().findViewById<Button>(R.id.cancelButton).isEnabled = enable
    }

    /**
     * Only hides the dialog and re-enables the buttons. A request in flight is not cancelled, and
     * its handler still runs when the reply arrives.
     */
    override fun onDialogPositiveClick(dialog: DialogFragment) {
        dialog.dismiss()
        enableUI(true)
    }

    /**
     * The cancellable flag passed to showDialog decides whether accepting also moves to the login
     * screen.
     */
    override fun onDialogPositiveClick(
        dialog: DialogFragment,
        cancellable: Boolean,
    ) {
        dialog.dismiss()
        enableUI(true)

        if (cancellable) {
            findNavController().navigate(R.id.action_SignUpFragment_to_LoginFragment)
        }
    }

    /**
     * Messages default to non-cancellable, so accepting them keeps the player on this form.
     */
    private fun showDialog(
        description: String,
        cancellable: Boolean = false,
    ) {
        val dialog =
            AlertMessageDialog(
                this,
                "Crear perfil",
                description,
                "Aceptar",
                cancellable,
            )
        activity?.supportFragmentManager?.let { dialog.show(it, "AlertMessageDialog") }
    }

    /**
     * Shared by register and editProfile. Every path dismisses the loading dialog shown by the
     * send button and either navigates or shows a message, unless the player has left the screen.
     */
    private val responseHandler: (RestResponse?, Throwable?) -> Unit = responseHandler@{ res, err ->
        // A reply that comes after the player left the screen is dropped.
        if (view == null) return@responseHandler
        // A non-null reply is handled by its ok flag; a null reply falls to the error branch using
        // err.
        if (res != null) {
            if (res.ok) {
                // Client id and secret are read here only for the password-grant login below.
                val properties = config.getProperties("Config.properties")
                val clientId = properties.getProperty("ClientId")
                val clientSecret = properties.getProperty("ClientSecret")

                // Being logged in means this was a profile edit, so the saved user becomes the
                // current one with no new login.
                if (userStore.isUserLoggedIn()) {
                    User.currentUser = user
                    dialog?.dismiss()
                    gotoHome()
                } else {
                    // Accounts with a Facebook id are logged in straight away with the password
                    // grant, using the email and password just typed. The full user is then
                    // fetched and stored as the current user. If either step fails, accepting the
                    // message leads to the login screen.
                    if (user?.facebookId != null) {
                        val loginFailed = "Tu perfil fue creado correctamente. Por favor, ingresa con tu e-mail y contrase\u00f1a."
                        val service = retrofit.create(RestApi::class.java)

                        service
                            .login(
                                "password",
                                clientId,
                                clientSecret,
                                user?.email,
                                user?.plainPassword,
                            )?.process { res, err ->
                                if (view == null) return@process
                                // Login counts as successful only when there is no error and both
                                // tokens are present; anything else shows the login-failed
                                // message.
                                if (res != null && res.error == null && res.accessToken != null && res.refreshToken != null) {
                                    userStore.setAccessToken(res.accessToken, res.refreshToken, res.expiresIn)
                                    val service = retrofit.create(RestApi::class.java)
                                    service.user()?.process { res, err ->
                                        if (view == null) return@process
                                        // currentUser is assigned even when the fetch returned
                                        // null, in which case the message is shown instead of
                                        // going home.
                                        User.currentUser = res
                                        dialog?.dismissAllowingStateLoss()
                                        if (res != null) gotoHome() else showDialog(loginFailed, true)
                                    }
                                } else {
                                    dialog?.dismissAllowingStateLoss()
                                    showDialog(loginFailed, true)
                                }
                            }
                    } else {
                        dialog?.dismissAllowingStateLoss()
                        showDialog(
                            "Tu perfil fue creado correctamente. Por favor, revisa tu casilla para verificar tu direcci\u00f3n de e-mail (recuerda revisar tambi\u00e9n la carpeta de spam)",
                            true,
                        )
                    }
                }
            } else {
                // Each error's message names a string resource, which is looked up at runtime; the
                // texts are joined with every entry ending in a newline. For example, two errors
                // give two lines under the heading.
                dialog?.dismiss()

                var descriptionString: String? = null
                if (res.errors != null) {
                    descriptionString =
                        res.errors!!
                            .map { getString(requireContext().resources.getIdentifier(it.message, "string", requireContext().packageName)) }
                            .fold("") { acc, msg -> "$acc$msg\n" }
                }

                showDialog("Por favor, verifica lo siguiente:\n\n$descriptionString")
            }
        } else {
            // Transport or parsing failures show the throwable's localized message.
            dialog?.dismiss()
            showDialog(err?.localizedMessage.toString())
        }
    }

    /**
     * Used by both the logged-in path and the post-login path of responseHandler.
     */
    internal fun gotoHome() {
        findNavController().navigate(R.id.action_SignUpFragment_to_HomeFragment)
    }

    private fun gotoLinkFacebookAccount() {
        findNavController().navigate(R.id.action_SignUpFragment_to_FacebookLinkAccountFragment)
    }

    /**
     * Position 0 asks the host for a gallery pick and position 1 for a camera shot; the host does
     * the actual picking.
     */
    private fun displayImagePickerDialog() {
        val builder = AlertDialog.Builder(context)

        builder.setTitle("Elegir imagen")

        builder.setItems(arrayOf<CharSequence>("Seleccionar de la librer\u00eda", "Tomar foto")) { dialog, pos ->
            when (pos) {
                0 -> {
                    takePictureInterface?.chooseFromGallery()
                }

                1 -> {
                    takePictureInterface?.takePicture()
                }
            }
        }

        builder.show()
    }

    /**
     * May be called from a background thread, such as the coroutine in completeProfile, so
     * everything runs inside runOnUiThread. Nothing happens when the fragment has no activity.
     */
    fun uploadPicture(
        bitmap: Bitmap?,
        uri: Uri,
    ) {
        activity?.runOnUiThread {
            requireView().findViewById<TextView>(R.id.avatarPlaceholderLabel).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.avatarPlaceholderImageView).setImageBitmap(bitmap)

            // The uri must be a file uri with a path, like the ones saveImage returns.
            val file = File(uri.path)
            val requestFile =
                RequestBody.create("image/*".toMediaTypeOrNull(), file)
            val dialog =
                LoadingDialog(
                    this,
                    "Crear perfil",
                    "Cargando imagen...",
                    "Cancelar",
                )

            activity?.supportFragmentManager?.let { dialog.show(it, "LoadingDialog") }
            doUpload(requestFile, file.name, dialog)
        }
    }

    private fun doUpload(
        requestFile: RequestBody?,
        fileName: String,
        dialog: LoadingDialog,
    ) {
        // The server receives the picture as a multipart part named "file" under the file's own
        // name.
        val body =
            MultipartBody.Part.createFormData("file", fileName, requestFile!!)

        // The buttons are disabled so a send cannot go out before the picture id is stored.
        updateUI(false)

        val service = retrofitPictures.create(RestApi::class.java)
        service.upload(body)?.process { res, err ->
            // A reply that comes after the player left the screen is dropped.
            if (view == null) return@process
            requireActivity().runOnUiThread {
                updateUI(true)
                dialog.dismiss()
                // An upload can happen before any send, so user is created here if needed.
                if (user == null) {
                    user = User()
                }
                if (res != null) {
                    // Only the local user gets the new id; the server sees it with the next
                    // register or editProfile.
                    user?.profilePicture = res.publicId
                } else {
                    Toast.makeText(
                        requireActivity(),
                        if (err != null) err.localizedMessage else "Error al cargar imagen",
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        }
    }

    /**
     * Same effect as enableUI, used by the upload path.
     */
    private fun updateUI(
        isEnabled: Boolean,
    ) {
        requireView().findViewById<Button>(R.id.cancelButton).isEnabled = isEnabled
        requireView().findViewById<Button>(R.id.sendButton).isEnabled = isEnabled
    }

    /**
     * Does nothing for a new account, leaving the layout's defaults and the stats hidden.
     */
    private fun completeProfile() {
        if (user != null) {
            requireView().findViewById<EditText>(R.id.nicknameEditText).setText(user?.username)
            requireView().findViewById<EditText>(R.id.firstNameEditText).setText(user?.firstName)
            requireView().findViewById<EditText>(R.id.lastNameEditText).setText(user?.lastName)
            requireView().findViewById<EditText>(R.id.emailEditText).setText(user?.email)

            if (user?.gender == "f") {
                requireView().findViewById<SegmentedControl>(R.id.genderSegmentedControl).selectSecondSegment()
            }

            // A stored age of 0 is shown as "0"; only a null age leaves the field empty.
            requireView().findViewById<EditText>(R.id.ageEditText).setText(if (user?.age != null) user?.age.toString() else "")

            // Both null and false leave chat unchecked.
            if (user?.chatEnabled != true) {
                requireView().findViewById<Checkbox>(R.id.chatEnabledCheckbox).uncheck()
            }

            if (user?.alternateCards == true) {
                requireView().findViewById<SegmentedControl>(R.id.cardsTypeSegmentedControl).selectSecondSegment()
            }

            // Mirrors the send mapping, where segment 0 means alternateMode.
            if (user?.alternateMode != true) {
                requireView().findViewById<SegmentedControl>(R.id.modeSegmentedControl).selectSecondSegment()
            }

            // A missing voicesMode selects position 0.
            requireView().findViewById<MultiSelect<Voice>>(R.id.voicesMultiSelect).selectIndex(user?.voicesMode ?: 0)

            // A Facebook picture takes precedence over an already stored profilePicture and is
            // shown immediately, before its upload finishes.
            if (user?.facebookProfilePicture != null) {
                Glide
                    .with(requireContext())
                    .load(user?.facebookProfilePicture)
                    .into(requireView().findViewById<ImageView>(R.id.avatarPlaceholderImageView))

                // Download the Facebook picture in the background and upload it as the profile picture
                CoroutineScope(Dispatchers.IO).launch {
                    // `submit().get()` blocks until the bitmap loads, which is why this runs on
                    // Dispatchers.IO and not the main thread. A picture that fails to load or save,
                    // or a screen already left, uploads nothing.
                    try {
                        // requireContext throws if the fragment is detached by now, and the empty
                        // catch below then skips the upload.
                        val bitmap =
                            Glide.with(requireContext())
                                .asBitmap()
                                .load(user?.facebookProfilePicture)
                                .placeholder(android.R.drawable.progress_indeterminate_horizontal)
                                .error(android.R.drawable.stat_notify_error)
                                .submit()
                                .get()
                        val uri: Uri? = saveImage(bitmap)

                        uri?.let { uploadPicture(bitmap, it) }
                    } catch (e: Exception) {
                    }
                }

                // The placeholder label is hidden as soon as the Facebook picture starts loading.
                requireView().findViewById<TextView>(R.id.avatarPlaceholderLabel).visibility = View.GONE
            } else if (user?.profilePicture != null) {
                // The stored id is appended straight to imagesUrl to form the image address.
                Glide.with(requireContext())
                    .load("${config.imagesUrl()}${user?.profilePicture}")
                    .into(requireView().findViewById<ImageView>(R.id.avatarPlaceholderImageView))
                requireView().findViewById<TextView>(R.id.avatarPlaceholderLabel).visibility = View.GONE
            }

            // Missing stats show as zero; for example, an effectivityRatio of 57 displays as
            // "57%".
            requireView().findViewById<TextView>(R.id.ratioStatsTextView).text = "${user?.effectivityRatio ?: 0}%"
            requireView().findViewById<TextView>(R.id.matchCountStatsTextView).text = "${user?.gamesPlayed ?: 0}"
            requireView().findViewById<TextView>(R.id.coinsStatsTextView).text = "${user?.coins ?: 0}"

            // The stats block is shown only for an existing user.
            requireView().findViewById<ConstraintLayout>(R.id.statsLayout).visibility = View.VISIBLE
        }
    }

    /**
     * Writes the bitmap to a new JPEG file and returns its file uri for uploadPicture.
     */
    @Throws(IOException::class)
    private fun saveImage(image: Bitmap): Uri {
        // The timestamp uses the yyyyMMdd_HHmmss pattern in the device's default locale and time
        // zone.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_${timeStamp}_"
        // This is the app's own pictures directory. If it is null, createTempFile falls back to
        // the system temporary directory.
        val storageDir = activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val imageFile =
            File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir,
            )
        // The uri is built before writing, so it is returned even if the write fails.
        val uri = Uri.fromFile(imageFile)

        try {
            // Quality 100 keeps full JPEG quality; the stream is closed even if compression throws.
            // Compression errors are only logged, and the URI is returned either way.
            FileOutputStream(imageFile).use { fos ->
                image.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return uri
    }

    /**
     * Matches the cancel button: back pops the stack without sending.
     */
    override fun onBackPressed() {
        findNavController().popBackStack()
    }

    /**
     * Implemented by the host activity, which onAttach requires; the picker dialog calls one of
     * these two methods.
     */
    interface TakePictureInterface {
        fun chooseFromGallery()

        fun takePicture()
    }
}
