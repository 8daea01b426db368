/*
 * Forms the request address by appending the fixed path "identity/jwt/issue" to the base inherited
 * from RequestBase.
 */
package com.bratenor.engine.profiles.authorisation

import android.content.Context
import com.bratenor.engine.profiles.RequestBase

class AuthorisationRequestUrl(context: Context) : RequestBase(context)
{
    fun asString(): String = base + PATH

    companion object
    {
        private const val PATH = "identity/jwt/issue"
    }
}
