package support;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.NavOptions;

import com.evdedor.game.R;

/**
 * @brief Bottom button of MainActivity: 0 home, 1 play (servers), 2 settings.
 */
public final class NavButtonListener implements View.OnClickListener {
    private static final int[] DESTINATIONS = {R.id.home, R.id.play, R.id.settings};

    private final NavController navController;
    private final int index;

    public NavButtonListener(NavController navController, int index) {
        this.navController = navController;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        int destination = DESTINATIONS[index];
        if (navController.getCurrentDestination() != null
                && navController.getCurrentDestination().getId() == destination) {
            return;
        }
        // Pages replace each other: the back stack holds the home page at most.
        NavOptions options = new NavOptions.Builder().setLaunchSingleTop(true)
                .setPopUpTo(navController.getGraph().getStartDestinationId(), false).build();
        navController.navigate(destination, null, options);
    }
}
