package com.norviro.hubitat.utils;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norviro.hubitat.R;
import com.norviro.hubitat.adapters.DashboardAdapter;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.views.device.DeviceView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drag callback for the dashboard list. Dropping a device while it hovers over a folder or
 * exit-folder tile moves it into that folder. Any other drag reorders the list.
 */
public class DragAndDropHelper extends ItemTouchHelper.Callback {
    private enum MoveType {
        DEVICE,
        FOLDER,
        DONE
    }

    private static final Logger log = LoggerFactory.getLogger(DragAndDropHelper.class);
    private final DashboardAdapter adapter;
    private DeviceView movingView;
    private int fromPos;
    private int toPos;
    private boolean isAnyItemMoved;
    private DeviceView targetFolderView;
    private boolean isFolderMove;
    // For a list item to be dragged into a folder, it must persist for 1 second.
    private static final int FOLDER_DRAG_INTO_TIME_MS = 1000;
    private long folderDragStartMs;

    public DragAndDropHelper(DashboardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView r, @NonNull RecyclerView.ViewHolder v) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
        return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView r, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder target) {
        // movingView is set when a drag starts and cleared after a folder move. Without it the
        // moving item's type is unknown, so the move is refused.
        if (movingView == null) return false;
        DeviceType movingType = movingView.getDevice().deviceType;
        DeviceView targetView = getDeviceView(target);
        DeviceType targetType = targetView.getDevice().deviceType;

        // These positions are kept for clearView. The folder move there uses the values from the
        // last onMove.
        fromPos = from.getAdapterPosition();
        toPos = target.getAdapterPosition();
        // A holder can report a negative position while a layout is pending. Reordering with it
        // would corrupt the list.
        if (fromPos < 0 || toPos < 0) {
            return false;
        }

        // The exit-folder tile also counts as a folder, so a device can be moved up one level.
        boolean targetIsFolder = targetType == DeviceType.TYPE_FOLDER || targetType == DeviceType.TYPE_EXIT_FOLDER;
        // Folders, sections and empty tiles can only be reordered. They are never put into a
        // folder.
        boolean isMovingDevice = movingType != DeviceType.TYPE_FOLDER && movingType != DeviceType.TYPE_SECTION && movingType != DeviceType.TYPE_EMPTY;

        if (targetIsFolder && isMovingDevice) {
            // DON'T move device yet, see if user is just hovering over a folder
            // if hovering over 'target' for more than 1 seconds, then we actually MOVE item into folder
            if (folderDragStartMs == 0) folderDragStartMs = System.currentTimeMillis();
            if (System.currentTimeMillis() - folderDragStartMs >= FOLDER_DRAG_INTO_TIME_MS) {
                isFolderMove = true;

                // show different background color to notify user
                if (targetFolderView != null && targetFolderView != targetView) {
                    targetFolderView.setTestBackgroundColor(0);
                }
                targetFolderView = targetView;
                targetFolderView.setTestBackgroundColor(Color.BLUE);

                // if this is the movingView then update scale/alpha to visually notify user
                updateViewState(movingView, MoveType.FOLDER);
            }
            return false;
        }

        // A real move cancels any pending folder drop and restores full size and alpha on the
        // dragged item.
        isFolderMove = false;
        folderDragStartMs = 0;
        updateViewState(from.itemView, MoveType.DEVICE);
        resetTargetFolderView();

        // actually move item
        adapter.moveDevice(fromPos, toPos);
        // clearView saves positions only when this is set, so picking an item up and dropping it
        // in place writes nothing.
        isAnyItemMoved = true;
        return true;
    }

    private DeviceView getDeviceView(RecyclerView.ViewHolder holder) {
        // Every holder in this list is assumed to be a DashboardViewHolder. Any other type throws
        // ClassCastException.
        DashboardAdapter.DashboardViewHolder deviceHolder = (DashboardAdapter.DashboardViewHolder) holder;
        return deviceHolder.deviceView;
    }

    /**
     * FOLDER shrinks the view to 80% at half alpha. DEVICE and DONE both restore 1.0.
     */
    private void updateViewState(View itemView, MoveType moveType) {
        boolean isFolderMove = moveType == MoveType.FOLDER;
        itemView.setAlpha(isFolderMove ? 0.5f : 1.0f);
        itemView.setScaleX(isFolderMove ? 0.8f : 1.0f);
        itemView.setScaleY(isFolderMove ? 0.8f : 1.0f);
    }

    /**
     * getMovementFlags grants no swipe directions, so this is not reached.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int i) {

    }

    @Override
    public void clearView(@NonNull RecyclerView r, @NonNull RecyclerView.ViewHolder holder) {
        super.clearView(r, holder);
        // For a folder drop, onMove returned false, so the device is still at fromPos. After the
        // data change, drop that row locally and refresh the folder tile at toPos.
        if (isFolderMove) {
            isFolderMove = false;
            // UPDATE UI: completed move to folder
            // move INTO folder
            moveDeviceToFolder();

            // item is now in folder, update UI
            // device moved into non-visible folder
            if (adapter != null) {
                List<HubitatDevice> list = adapter.getDeviceList();
                if (list != null) {
                    // The size check avoids an IndexOutOfBoundsException if the list is already
                    // shorter.
                    if (list.size() > fromPos) {
                        list.remove(fromPos);
                    }
                }
                adapter.notifyItemRemoved(fromPos);
                adapter.notifyItemChanged(toPos);
            }
        } else {
            // Order is saved once per gesture, after the finger lifts, not on every onMove step.
            if (isAnyItemMoved) {
                updateViewState(holder.itemView, MoveType.DONE);
                // make sure position is updated in database (updates all local positions)
                adapter.saveUpdatedPositions();
                isAnyItemMoved = false;
            }
        }
        // Runs on both paths so no folder stays highlighted after the gesture.
        resetTargetFolderView();
    }

    private void resetTargetFolderView() {
        if (targetFolderView != null) {
            targetFolderView.setTestBackgroundColor(0);
            targetFolderView = null;
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
        super.onSelectedChanged(holder, actionState);
        switch (actionState) {
            case ItemTouchHelper.ACTION_STATE_DRAG:
                // Clear any folder state left over from an earlier gesture before the new drag
                // begins.
                isFolderMove = false;
                folderDragStartMs = 0;
                movingView = getDeviceView(holder);
                if (holder != null) {
                    UiUtils.showToast(holder.itemView.getContext(), R.string.drag_start);
                }
                break;
            default:
                break;
        }
    }

    /**
     * This must run before clearView removes the row at fromPos, because getDevice(fromPos) still
     * has to return the moving device.
     */
    private void moveDeviceToFolder() {
        if (movingView != null) {
            updateViewState(movingView, MoveType.DONE);
            movingView = null;
        }
        HubitatDevice movingDevice = adapter.getDevice(fromPos);
        HubitatDevice targetDevice = adapter.getDevice(toPos);
        if (movingDevice == null || targetDevice == null) {
            return;
        }

        DeviceType targetType = targetDevice.getDeviceType();
        log.debug("moveDeviceToFolder: moving {} from {} to folder:{}", movingDevice.getName(), fromPos, targetDevice.getName());

        // The last entry is treated as the folder now shown, and the one before it as its parent.
        // An empty list means the root list is shown.
        List<HubitatDevice> viewFolderList = HubitatManager.getInstance().getViewFolderList();
        // An exit-folder drop takes the device out of the current folder. It then goes back to the
        // root list (one level deep) or into the parent folder.
        if (targetType == DeviceType.TYPE_EXIT_FOLDER) {
            if (viewFolderList.size() == 0) {
                // this should never happen - item in exit folder is only allowed in non-root devices
                return;
            } else {
                // get last in list (most recent)
                HubitatDevice oldFolder = viewFolderList.get(viewFolderList.size() - 1);
                // remove from the current folder
                oldFolder.removeFromFolder(movingDevice.id);
                HubitatManager.getInstance().saveDevice(oldFolder);
                // At depth one the device has no parent folder. Un-hiding it makes it appear in
                // the root list again.
                if (viewFolderList.size() <= 1) {
                    // this folder WAS hidden, now show in root device list
                    DashboardConfig.getInstance().setDeviceHidden(movingDevice.id, false);
                } else {
                    // still at least one more folder level, add device to that next one
                    HubitatDevice parentFolder = viewFolderList.get(viewFolderList.size() - 2);
                    parentFolder.addToFolder(movingDevice.id);
                    HubitatManager.getInstance().saveDevice(parentFolder);
                }
            }
        } else {
            // add device to the target folder
            targetDevice.addToFolder(movingDevice.id);
            HubitatManager.getInstance().saveDevice(targetDevice);
            if (viewFolderList.size() == 0) {
                // device was in root device list, hide it there
                DashboardConfig.getInstance().setDeviceHidden(movingDevice.id, true);
            } else {
                // remove from the current folder
                HubitatDevice oldFolder = viewFolderList.get(viewFolderList.size() - 1);
                oldFolder.removeFromFolder(movingDevice.id);
                HubitatManager.getInstance().saveDevice(oldFolder);
            }
        }
    }

    public boolean isAnyItemMoved() {
        return isAnyItemMoved;
    }
}
