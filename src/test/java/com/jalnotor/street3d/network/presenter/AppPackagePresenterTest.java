/*
 * Calls AppPackagePresenter.verifyOneKeyLogin twice against the StandIn server. An accepted token
 * delivers a result with the phone to the callback, and a refused one shows the failure toast
 * instead. Both calls share the same list, so its size after the second call shows that the
 * refusal never reached the callback.
 */
package com.jalnotor.street3d.network.presenter;

import static org.junit.Assert.assertEquals;

import com.jalnotor.street3d.StandIn;
import com.jalnotor.street3d.entity.JGVerifyTokenResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppPackagePresenterTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void acceptedOneKeyTokenReachesTheCallbackAndRefusedOneShowsTheToast() throws Exception {
        List<JGVerifyTokenResult> verified = new ArrayList<>();
        // verified::add records each callback result, and the wait ends once the first one
        // arrives.
        AppPackagePresenter.verifyOneKeyLogin("onekey-token-1", verified::add);
        StandIn.waitFor(() -> !verified.isEmpty());
        assertEquals("13800138000", verified.get(0).getPhone());

        AppPackagePresenter.verifyOneKeyLogin("stale-token", verified::add);
        StandIn.waitFor(() -> "一键登录验证失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, verified.size());
    }
}
