/*
 * When the Firebase token refreshes, re-registers by starting MrnRegistrationIntentService with
 * the terminal ID from AddressRepository.
 */
package jp.co.norlarel.collection;

import com.google.firebase.iid.FirebaseInstanceIdService;

import jp.co.norlarel.mamedroid.fudemameapp.export.AddressRepository;

public class MrnInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String token = AddressRepository.getTerminalId();
        // A null or empty terminal ID skips registration.
        if ((token != null) && (!token.isEmpty())) {
            MrnRegistrationIntentService.startServiceWithTerminalId(this, token);
        }
    }
}
