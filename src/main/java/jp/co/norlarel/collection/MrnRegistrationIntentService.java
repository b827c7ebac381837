/*
 * Starts the push registration service, with or without a terminal ID attached as an intent extra.
 * The callbacks it receives from RegistrationServiceBase all have empty bodies, so registration
 * results are not acted on in this class.
 */
package jp.co.norlarel.collection;

import android.content.Context;
import android.content.Intent;

import push.service.base.RegistrationServiceBase;

public class MrnRegistrationIntentService extends RegistrationServiceBase {

    /**
     * Intent extra key under which startServiceWithTerminalId attaches the terminal ID.
     */
    private static final String EXTRA_TERMINAL_ID = "extraTerminalId";

    /**
     * Starts the service with no terminal ID extra.
     */
    public static void startService(final Context context) {
        Intent registrationIntent = new Intent(context, MrnRegistrationIntentService.class);
        context.startService(registrationIntent);
    }

    public static void startServiceWithTerminalId(final Context context, final String terminalId) {
        Intent registrationIntent = new Intent(context, MrnRegistrationIntentService.class);
        registrationIntent.putExtra(EXTRA_TERMINAL_ID, terminalId);
        context.startService(registrationIntent);
    }

    /**
     * Empty, so a successful registration causes nothing here.
     */
    @Override
    public void onRegistered() {
    }

    @Override
    public void onRegistrationFailed(Exception _exception) {
    }

    @Override
    public void onUnregistered() {
    }

    @Override
    public void onUnregistrationFailed(Exception _exception) {
    }

    @Override
    public void onCompleted() {
    }
}
