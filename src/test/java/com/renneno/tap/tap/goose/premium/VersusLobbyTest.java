package com.renneno.tap.tap.goose.premium;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersusLobbyTest {

    @Test
    public void explore() throws Exception {
        Driver d = Driver.startAt(11, 11);
        d.tap(1086, 961).run(1.5f);
        for (int i = 0; i < 5; i++) { d.run(1); System.out.println(d.game.requestSender.pendingRequests + " " + d.game.requestSender.completedRequests + " " + d.game.requestSender.failedRequests + " " + d.game.versusScreen.selectedMap); }
        System.out.println(d.show());
    }
}
