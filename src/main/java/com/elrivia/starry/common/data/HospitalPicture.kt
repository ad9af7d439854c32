/*
 * One titled picture entry, as listed in a hospital's pictures.
 */
package com.elrivia.starry.common.data

data class HospitalPicture(val picture: String,
                           val title: String)
