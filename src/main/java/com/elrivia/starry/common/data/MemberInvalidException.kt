/*
 * Unchecked exception with no message or cause, so callers need not declare it.
 */
package com.elrivia.starry.common.data

class MemberInvalidException: java.lang.RuntimeException()
