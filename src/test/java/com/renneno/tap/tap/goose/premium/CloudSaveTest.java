package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.SaveManager;

import com.renneno.tap.tap.goose.premium.json.JEvent;

import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** writeSave(.., upload, ..) sends upload_save to the server stand-in; the answer is applied on the game's thread. */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {

    @Test
    public void anUploadBringsTheRecoveryCodeRankAndOnlyMoreLives() throws Exception {
        Driver driver = Driver.startAt(11, 11);
        SaveManager save = driver.game.stageController.menuView;
        // The level view uploaded the save as it came up: before any flight, the answer brings the rank and the code.
        driver.answered();
        assertEquals(8, save.getRecoveryCode().length());
        assertTrue("the nest shows the server's rank", Pattern.compile("(?m)^  #\\d+ at ").matcher(driver.show()).find());

        long runner = save.getUploadRunner();
        save.writeSave(false, true, false);
        assertEquals(runner + 1, save.getUploadRunner());
        // The player spends geese before the answer (sent with 10) is dispatched: the server's count wins.
        save.setLives(4);
        driver.answered();
        assertEquals(10, save.getLives());

        save.writeSave(false, true, false);
        // Geese won after the upload: the server's smaller count doesn't take them away.
        save.setLives(15);
        driver.answered();
        assertEquals(15, save.getLives());
    }

    @Test
    public void aPurchaseIsGrantedOnlyOnItsServerReceipt() throws Exception {
        Driver driver = Driver.startAt(11, 11);
        SaveManager save = driver.game.stageController.menuView;
        JEvent purchase = new JEvent();
        purchase.setType("iap");
        purchase.setPayload("{\"identifier\":\"lives250\",\"orderId\":\"GPA.1\"}");
        driver.game.purchaseHandler.onEvent(purchase, true);

        // The stand-in confirms no receipt: the purchase stays pending, nothing is granted.
        save.writeSave(false, true, true);
        driver.answered();
        assertEquals(1, save.getEvents().size);
        assertEquals(0.0, save.getIaprev(), 0.0);
        assertFalse(driver.show().contains("You got 250 geese!"));

        // A server answer with a receipt for another purchase and one for this purchase.
        String answer = "{\"recovery_code\":\"" + save.getRecoveryCode() + "\",\"name\":\"Goose\",\"lives_p\":260,\"player_rank\":0,"
                + "\"version\":12,\"receipts_new\":[{\"type\":\"iap\",\"uuid\":\"order-0\",\"payload\":\"9.99\"},"
                + "{\"type\":\"iap\",\"uuid\":\"" + purchase.getUuid() + "\",\"payload\":\"2.99\"}]}";
        driver.game.responseDispatcher.enqueue("upload_save", answer, 0, 0, null);
        driver.run(0.5f);
        assertEquals(0, save.getEvents().size);
        assertEquals(2.99, save.getIaprev(), 0.001);
        assertEquals(260, save.getLives());
        assertTrue(driver.show().contains("You got 250 geese!"));
    }
}
