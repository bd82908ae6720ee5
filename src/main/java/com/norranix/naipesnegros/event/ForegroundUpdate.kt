/*
 * Declares a class with no fields, so its instances carry nothing but their type.
 */
package com.norranix.naipesnegros.event

class ForegroundUpdate
