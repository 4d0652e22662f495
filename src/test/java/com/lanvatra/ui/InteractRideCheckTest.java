package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InteractRideCheckTest {

    @Test
    public void theRideWatchReadsTheVehicleStateThroughTheVehiclePanelsCall() throws Exception {
        new Jogador().entrar();
        // The engine's stand-in has the player on foot: a valid reading, outside a vehicle (0), not
        // an unavailable one (-1).
        Method dentro = Interagir.class.getDeclaredMethod("dentroDeVeiculo");
        dentro.setAccessible(true);
        assertEquals(0, dentro.invoke(null));
    }
}
