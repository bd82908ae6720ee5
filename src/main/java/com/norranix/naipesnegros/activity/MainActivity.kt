/*
 * One looping MediaPlayer at a time is kept in mediaPlayer together with currentMusic and volume.
 * The fragments' start*Music calls go through playMusic, onStop pauses the player and onRestart
 * resumes it, each posting BackgroundUpdate or ForegroundUpdate on the default EventBus. A picture
 * request starts an external activity, and its result returns through onActivityResult to
 * completeProfile. completeProfile decodes the image on the IO dispatcher, writes it with
 * saveImage and hands the bitmap and file Uri to the current SignUpFragment.
 */
package com.norranix.naipesnegros.activity

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.application.App
import com.norranix.naipesnegros.event.BackgroundUpdate
import com.norranix.naipesnegros.event.ForegroundUpdate
import com.norranix.naipesnegros.extension.getCurrentNavigationFragment
import com.norranix.naipesnegros.fragment.SignUpFragment
import com.norranix.naipesnegros.iface.BackableFragment
import com.norranix.naipesnegros.iface.MediaPlayerInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject

/**
 * The single activity: hosts the navigation graph, plays the background music the fragments ask
 * for, picks or takes the profile picture, and tells the screens when the app leaves and comes
 * back.
 */
class MainActivity : AppCompatActivity(), MediaPlayerInterface, SignUpFragment.TakePictureInterface {
    @Inject
    lateinit var sharedPreferences: SharedPreferences
    @Inject
    lateinit var retrofit: Retrofit

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Raw resource id of the loaded track, or 0 for none; stopMusic resets it so the next
     * playMusic call builds a fresh player.
     */
    private var currentMusic = 0
    /**
     * Starts at 0.2 when the "sound" preference is true or absent and 0 when it is false, then
     * holds whatever setVolume set; each new player starts at this value.
     */
    private var volume = 0.2f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (applicationContext as App).appComponent.inject(this)
        volume = if (sharedPreferences.getBoolean("sound", true)) 0.2f else 0f
        setContentView(R.layout.activity_main)
    }

    override fun onStop() {
        super.onStop()
        // Pausing keeps the playback position, so onRestart continues the track instead of
        // starting it over.
        mediaPlayer?.pause()
        EventBus.getDefault().post(BackgroundUpdate())
    }

    override fun onRestart() {
        super.onRestart()
        mediaPlayer?.start()
        EventBus.getDefault().post(ForegroundUpdate())
    }

    override fun onDestroy() {
        stopMusic()
        super.onDestroy()
    }

    /**
     * A fragment that handles the back key itself gets it; otherwise the navigation host pops.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.getCurrentNavigationFragment()
        if (fragment is BackableFragment) fragment.onBackPressed() else super.onBackPressed()
    }

    override fun startIntroMusic() = playMusic(R.raw.music_intro)

    override fun startProfileMusic() = playMusic(R.raw.music_profile)

    override fun startGameMusic() = playMusic(R.raw.music_game)

    /**
     * The same track asked for again keeps playing from where it is.
     */
    private fun playMusic(music: Int) {
        // Example: startGameMusic is called twice; the second call finds music_game loaded with a
        // live player and returns. If create had returned null, mediaPlayer is null, so the same
        // request tries again.
        if (music == currentMusic && mediaPlayer != null) return
        stopMusic()
        mediaPlayer = MediaPlayer.create(this, music)?.apply {
            isLooping = true
            setVolume(volume, volume)
            start()
        }
        currentMusic = music
    }

    override fun stopMusic() {
        mediaPlayer?.release()
        mediaPlayer = null
        currentMusic = 0
    }

    override fun setVolume(vol: Float) {
        volume = vol
        mediaPlayer?.setVolume(vol, vol)
    }

    override fun chooseFromGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        startActivityForResult(intent, REQUEST_GALLERY)
    }

    override fun takePicture() {
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            // Decoding is wrapped in a lambda so the stream is read on the IO thread inside
            // completeProfile.
            REQUEST_GALLERY -> data.data?.let { completeProfile { decode(it) } }
            REQUEST_CAMERA -> (data.extras?.get("data") as? Bitmap)?.let { completeProfile { it } }
        }
    }

    /**
     * Null when the stream cannot be opened or the bytes are not a decodable image;
     * completeProfile then stops.
     */
    private fun decode(uri: Uri): Bitmap? =
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }

    /**
     * Reads and saves the picture off the main thread, then hands it to the sign-up form, which
     * uploads the saved file.
     */
    private fun completeProfile(picture: () -> Bitmap?) {
        lifecycleScope.launch(Dispatchers.IO) {
            val bitmap = picture() ?: return@launch
            val uri = saveImage(bitmap)
            // The fragment is looked up after saving, so if the sign-up screen has been left, the
            // file is written but nobody receives it.
            val fragment = supportFragmentManager.getCurrentNavigationFragment()
            (fragment as? SignUpFragment)?.uploadPicture(bitmap, uri)
        }
    }

    /**
     * Writes the picture as a JPEG in the cache and returns its file: Uri.
     */
    private fun saveImage(bitmap: Bitmap): Uri {
        // The file name is fixed, so each new picture overwrites the last one.
        val file = File(cacheDir, "avatar.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    companion object {
        /**
         * These codes tell the gallery result from the camera result in onActivityResult.
         */
        const val REQUEST_GALLERY = 1
        const val REQUEST_CAMERA = 2
    }
}
