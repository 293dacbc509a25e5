/*
 * Checks under Robolectric that AppStatus reports no connection until the active network carries a
 * link address, and that it then returns that address, reports a connection and marks it as
 * mobile.
 */
package app.netstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStatusTest {

    @Test
    public void networkCheckNeedsTheActiveNetworksAddress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        AppStatus status = AppStatus.getInstance(context);

        // No link address is set yet, so the check must return false.
        assertFalse(status.checkNetworkConnection(context, false));

        LinkProperties lp = new LinkProperties();
        lp.addLinkAddress(new LinkAddress(InetAddress.getByName("127.0.0.1"), 8));
        // The shadow attaches a loopback address to the active network, and getIpAddress then
        // returns that address as a string.
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
        assertEquals("127.0.0.1", status.getIpAddress());
        assertTrue(status.checkNetworkConnection(context, false));
        // Robolectric's default active network is a mobile one, so the successful check sets this
        // flag.
        assertTrue(status.mobileConnected);
    }
}
