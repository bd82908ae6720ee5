/*
 * Holds a voice's name, gender and index, and prints as the name alone.
 */
package com.norranix.naipesnegros.model

data class Voice(val name: String, val gender: String, val index: Int) {

    override fun toString(): String {
        return this.name
    }
}
