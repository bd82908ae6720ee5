/*
 * A marker annotation, kept at runtime and allowed on fields only.
 */
package com.norranix.naipesnegros.di

@Target(
    AnnotationTarget.FIELD
)
@Retention(AnnotationRetention.RUNTIME)
annotation class Exclude
