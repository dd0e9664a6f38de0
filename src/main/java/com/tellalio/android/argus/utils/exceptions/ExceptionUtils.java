/*
 * Turns an APIException into a user-facing message from string resources, picking the text by the
 * kind of underlying cause first and the exception type second.
 */
package com.tellalio.android.argus.utils.exceptions;

import android.content.Context;
import android.content.res.Resources;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.APIServerException;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.TextUtils;

import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class ExceptionUtils {

    public static CharSequence getExceptionMessage(Context context, APIException ex) {
        // A null context falls back to the application context so the resources can still be read.
        if (context == null) {
            context = AppContextProvider.getContext();
        }
        Resources rs = context.getResources();

        if (ex == null) {
            return rs.getString(R.string.exception_message_generic);
        }
        Throwable cause = ex.getCause();
        String exceptionMessage = ex.getLocalizedMessage();
        // The cause is tested before the exception type, so a server exception wrapping an
        // SSLException still gets the connection-problem text.
        if (cause instanceof SSLException) {
            return rs.getText(R.string.exception_message_server_connection_problem);
        } else if (cause instanceof UnknownHostException || cause instanceof SocketException) {
            return rs.getText(R.string.exception_message_internet_not_available);
        } else if (ex instanceof APIServerException) {
            return TextUtils.isEmpty(exceptionMessage) ? rs.getString(R.string.exception_message_generic) : exceptionMessage;
        } else {
            String messageTemplateString = rs.getString(R.string.exception_message_generic);
            // For example, a message of timeout yields the generic text, a blank line, then
            // "timeout" in quotes; an empty or null message yields the generic text alone.
            CharSequence exceptionMessageDecorated = TextUtils.isEmpty(exceptionMessage) ? "" : ("\n\n\"" + exceptionMessage + "\"");
            return messageTemplateString + exceptionMessageDecorated;
        }
    }

}
