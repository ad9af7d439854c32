/*
 * A hospital level's id and name, Serializable for Java object streams.
 */
package com.elrivia.starry.common.data

import java.io.Serializable

data class HospitalLevel(val id: Int,
                         val name: String) : Serializable
