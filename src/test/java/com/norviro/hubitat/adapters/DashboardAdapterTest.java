/*
 * Drives the real app through AppDriver to log in and open the dashboard, then checks every tile
 * of DashboardAdapter against the view class HubitatUtils.replaceDeviceView picks for its device.
 * It also checks that an order changed with moveDevice and stored with saveUpdatedPositions is
 * what DashboardFragment.loadDevices restores.
 */
package com.norviro.hubitat.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.norviro.hubitat.AppDriver;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.ui.fragments.DashboardFragment;
import com.norviro.hubitat.utils.HubitatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardAdapterTest {
    @Test
    public void tilesGetTheirTypesViewAndAMovedOrderIsKept() {
        AppDriver app = AppDriver.launch();
        app.login("0.0.0.0", "", "");
        RecyclerView recycler = app.activity.findViewById(R.id.recyclerView);
        // Both conditions matter: at least 15 items, and at least one child laid out. Together
        // they let the loop below meet holders already on screen as well as positions it must
        // create and bind itself.
        assertTrue(app.waitFor(() -> recycler != null && recycler.getAdapter() != null
                && recycler.getAdapter().getItemCount() >= 15 && recycler.getChildCount() > 0, 10000));
        DashboardAdapter adapter = (DashboardAdapter) recycler.getAdapter();

        // tiles laid out by the grid, and those below it bound as it would when scrolled to
        for (int i = 0; i < adapter.getItemCount(); i++) {
            HubitatDevice device = adapter.getDevice(i);
            DashboardAdapter.DashboardViewHolder holder = (DashboardAdapter.DashboardViewHolder) recycler.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                // createViewHolder and bindViewHolder are the RecyclerView.Adapter entry points
                // that run the adapter's create and bind code, so an off-screen position goes
                // through the same path as a scrolled-to one.
                holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
            }
            // With null as the old view, replaceDeviceView builds a fresh view for the device;
            // only its class is compared. The label is the failure message.
            assertEquals(device.label, HubitatUtils.replaceDeviceView(app.activity, device, null).getClass(), holder.deviceView.getClass());
            assertSame(device, holder.deviceView.getDevice());
        }

        // edit mode drag: first tile to third place, saved, then the dashboard reloads in that order
        List<String> moved = ids(adapter);
        // Example: ids [a, b, c, d] become [b, c, a, d], the order moveDevice(0, 2) must give.
        moved.add(2, moved.remove(0));
        adapter.moveDevice(0, 2);
        adapter.saveUpdatedPositions();
        DashboardFragment dashboard = (DashboardFragment) app.activity.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
        // Reversing the adapter's list first means the final assertion can only pass if
        // loadDevices reapplies the saved positions.
        List<HubitatDevice> reversed = new ArrayList<>(adapter.getDeviceList());
        Collections.reverse(reversed);
        adapter.setDeviceList(reversed);
        dashboard.loadDevices();
        // The result of waitFor is ignored here so that the assertion below reports both lists on
        // a mismatch.
        app.waitFor(() -> ids(adapter).equals(moved), 5000);
        assertEquals(moved, ids(adapter));
    }

    private static List<String> ids(DashboardAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (HubitatDevice device : adapter.getDeviceList()) {
            ids.add(device.id);
        }
        return ids;
    }
}
