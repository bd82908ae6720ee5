/*
 * Plays a card game's sound effects and spoken calls through one shared SoundPool held in sp.
 * loadSounds (re)creates the pool and loads the card effects, while setupVoice and playSampleVoice
 * load a voice's clips into the same pool, creating it first if needed. Each loaded clip is kept
 * as the integer sound ID that SoundPool.load returns, grouped in maps from a name to a list of
 * IDs, and playback picks one ID from a list at random. release frees the pool, after which
 * playback calls find sp null and play nothing until a pool is built again.
 */
package com.norranix.naipesnegros.manager

import android.content.Context
import android.media.SoundPool
import com.norranix.naipesnegros.R

class SoundManager {
    /**
     * Shared by every load and play call. loadSounds always replaces it, while setupVoice and
     * playSampleVoice create it only when it is null.
     */
    var sp:SoundPool? = null

    /**
     * Card effect name to the sound IDs loaded by loadSounds. It stays null until that call, and
     * playSound then throws.
     */
    private var sfxs:HashMap<String, ArrayList<Int>>? = null
    /**
     * Call name to sound IDs for the voice used when own is false. It is filled by setupVoice or
     * playSampleVoice and cleared by release.
     */
    private var currentVoice:HashMap<String, ArrayList<Int>>? = null
    private var playerVoice:HashMap<String, ArrayList<Int>>? = null
    /**
     * Keyed by gender. Any key other than "m" or "f" gives a null voice, so setupVoice then builds
     * only empty lists.
     */
    private val voicesRes = hashMapOf(
        "m" to VoicesResMaleList(),
        "f" to VoicesResFemaleList()
    )

    fun loadSounds(context: Context){
        // Any previous pool is released first, so IDs loaded into it earlier no longer refer to a
        // sound in sp.
        sp?.release()
        // Allows at most five clips to play at once.
        sp = SoundPool.Builder()
            .setMaxStreams(5)
            .build()

        this.sfxs = hashMapOf(
            "flicks" to object : ArrayList<Int>() {
                init {
                    add(sp!!.load(context, R.raw.sfx_flick1, 1))
                    add(sp!!.load(context, R.raw.sfx_flick2, 1))
                    add(sp!!.load(context, R.raw.sfx_flick3, 1))
                    add(sp!!.load(context, R.raw.sfx_flick4, 1))
                    add(sp!!.load(context, R.raw.sfx_flick5, 1))
                    add(sp!!.load(context, R.raw.sfx_flick6, 1))
                    add(sp!!.load(context, R.raw.sfx_flick7, 1))
                }
            },
            "0_01" to object : ArrayList<Int>() {
                init {
                    add(sp!!.load(context, R.raw.sfx_0_01, 1))
                }
            },
            "2_01" to object : ArrayList<Int>() {
                init {
                    add(sp!!.load(context, R.raw.sfx_2_01, 1))
                }
            },
            "3_07" to object : ArrayList<Int>() {
                init {
                    add(sp!!.load(context, R.raw.sfx_3_07, 1))
                }
            },
            "2_07" to object : ArrayList<Int>() {
                init {
                    add(sp!!.load(context, R.raw.sfx_2_07, 1))
                }
            }
        )
    }

    fun playSampleVoice(context:Context, gender:String, voiceIndex:Int){
        val voice = voicesRes[gender]?.get(voiceIndex)
        // For a voice with 3 truco clips this is 0..<3. The random pick below happens only when
        // the voice has a "truco" entry.
        val randomTrucoIdx = 0..<(voice?.get("truco")?.size ?: 0)
        if(sp == null) sp = SoundPool.Builder()
            .setMaxStreams(5)
            .build()

        // The sample is played as soon as it finishes loading; clips loaded later into this pool
        // (setupVoice) are not.
        sp?.setOnLoadCompleteListener{ pool,_,_->
            pool.setOnLoadCompleteListener(null)
            // This reads currentVoice, which is assigned below to the map holding this one loaded
            // clip.
            playChallengeSound("truco")
        }
        // This holds one randomly chosen "truco" clip, so the load listener above plays that
        // clip. It also replaces any voice set earlier with setupVoice.
        currentVoice = hashMapOf(
            "truco" to object : ArrayList<Int>() {
                init {
                    voice?.get("truco")?.get(randomTrucoIdx.random())?.let { add(sp!!.load(context, it, 1)) }
                }
            },)
    }

    fun setupVoice(context: Context, gender:String, voiceIndex:Int, own:Boolean = false){
        if(sp == null) sp = SoundPool.Builder()
            .setMaxStreams(5)
            .build()

        val voice = voicesRes[gender]?.get(voiceIndex)
        // Every clip of every call is loaded, so the pool holds one ID per resource in each of
        // these eleven lists.
        val newVoice = hashMapOf(
            "envido" to object : ArrayList<Int>() {
                init {
                    voice?.get("envido")?.forEach { add(sp!!.load(context, it, 1)) }
                }
            },
            "envido_envido" to object : ArrayList<Int>() {
                init {
                    voice?.get("envido_envido")?.forEach { add(sp!!.load(context, it, 1)) }
                }
            },
            "envido_primero" to object : ArrayList<Int>() {
                init {
                    voice?.get("envido_primero")?.forEach { add(sp!!.load(context, it, 1)) }
                }
            },
            "real_envido" to object : ArrayList<Int>() {
                init {
                    voice?.get("real_envido")?.forEach { add(sp!!.load(context, it, 1)) }
                }
            },
            "falta_envido" to object : ArrayList<Int>() {
                init {
                    voice?.get("falta_envido")?.forEach { add(sp!!.load(context, it, 1)) }
                }
            },
            "truco" to object : ArrayList<Int>() {
                init {
                    voice?.get("truco")?.forEach { add(sp!!.load(context, it, 1)) }
                }
            },
            "retruco" to object : ArrayList<Int>() {
                init {
                    voice?.get("retruco")?.forEach { add(sp!!.load(context, it, 1)) }
                }
            },
            "valecuatro" to object : ArrayList<Int>() {
                init {
                    voice?.get("valecuatro")?.forEach { add(sp!!.load(context, it, 1)) }
                }
            },
            "mazo" to object : ArrayList<Int>() {
                init {
                    voice?.get("mazo")?.forEach { add(sp!!.load(context, it, 1)) }
                }
            },
            "quiero" to object : ArrayList<Int>() {
                init {
                    voice?.get("quiero")?.forEach { add(sp!!.load(context, it, 1)) }
                }
            },
            "noquiero" to object : ArrayList<Int>() {
                init {
                    voice?.get("noquiero")?.forEach { add(sp!!.load(context, it, 1)) }
                }
            }
        )

        // The player's own voice and the other voice are kept apart, so loading one never replaces
        // the other.
        if(own) playerVoice = newVoice
        else currentVoice = newVoice
    }

    enum class SoundType{
        FLICK,
        C0_01,
        C2_01,
        C3_07,
        C2_07
    }

    fun playCardSound(card:String){
        // Only these four card codes have their own effect. Any other string, including an empty
        // one, plays a random flick.
        val type = when(card){
            "0_01" -> SoundType.C0_01
            "2_01" -> SoundType.C2_01
            "2_07" -> SoundType.C2_07
            "3_07" -> SoundType.C3_07
            else -> SoundType.FLICK
        }
        playSound(type)
    }

    private fun playSound(soundType: SoundType) {
        val id = when(soundType) {
            SoundType.FLICK -> {
                // With the seven flicks loaded by loadSounds this is 0..<7. If sfxs is still null
                // the range is empty and random() throws.
                val range = 0..<(sfxs?.get("flicks")?.size ?: 0)
                sfxs?.get("flicks")?.get(range.random())!!
            }
            SoundType.C0_01 -> {
                sfxs?.get("0_01")?.get(0)!!
            }
            SoundType.C2_01 -> {
                sfxs?.get("2_01")?.get(0)!!
            }
            SoundType.C3_07 -> {
                sfxs?.get("3_07")?.get(0)!!
            }
            SoundType.C2_07 -> {
                sfxs?.get("2_07")?.get(0)!!
            }
        }

        // The arguments are left and right volume 1, priority 1, loop 0 (play once) and rate 1
        // (normal speed).
        sp?.play(id,1F,1F,1,0,1F)
    }

    fun playVoiceSound(sound:String, own:Boolean = false){
        val curVoice = if(own) playerVoice else currentVoice
        // This is null when no voice is set or the name has no clip, and then nothing is played.
        val soundId = curVoice?.get(sound)?.takeIf { it.isNotEmpty() }?.let {
            // takeIf above has already ruled out an empty list, so random() here always has at
            // least one index to pick.
            val range = 0..<it.size
            it[range.random()]
        }
        if (soundId != null) {
            sp?.play(soundId,1F,1F,1,0,1F)
        }
    }

    fun playChallengeSound(type:String, own:Boolean = false){
        // Only these six names pass through. Names such as "mazo", "quiero" or "envido_primero"
        // map to null and play nothing here, so they have to go through playVoiceSound.
        val sound = when(type){
            "envido" -> "envido"
            "real_envido" -> "real_envido"
            "truco" -> "truco"
            "valecuatro" -> "valecuatro"
            "retruco" -> "retruco"
            "falta_envido" -> "falta_envido"
            else -> null
        }
        if(!sound.isNullOrEmpty()) playVoiceSound(sound, own)
    }

    fun release(){
        // Releasing the pool frees every loaded sound. Nulling sp makes the next setupVoice or
        // playSampleVoice build a new one.
        sp?.release()
        sp = null
        currentVoice = null
    }
}
