/*
 * Combines view existence, the user-visible hint and resume/pause into one in-room flag. It calls
 * doInRoom when the fragment enters and doOutRoom when it leaves. Entering needs a created view
 * plus a visible hint at resume or at a hint change. Pause, stop, view destruction or a hidden
 * hint make it leave. updateRoomState acts only when the flag changes, so repeated triggers call
 * each hook once per transition. Subclasses override the two hooks, whose base versions only log.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RoomFragment extends BaseFragment {
	private final boolean enabled = true;
	private final boolean disabled = false;

	private boolean viewCreated = false;
	private boolean inRoom = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		viewCreated = true;
		// Applies again a visible hint that was set before the view existed. setUserVisibleHint
		// ignored that hint while viewCreated was false.
		if (getUserVisibleHint()) {
			setUserVisibleHint(true);
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (viewCreated && enabled && getUserVisibleHint())
			updateRoomState(enabled);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (enabled)
			updateRoomState(disabled);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (enabled)
			updateRoomState(disabled);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (enabled)
			updateRoomState(disabled);
		// Cleared after leaving the room, so hint changes are ignored until a new view is created.
		viewCreated = false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (viewCreated && enabled) {
			updateRoomState(isVisibleToUser);
		}
	}

	/**
	 * update the {@link #doInRoom()} or {@link #doOutRoom()}
	 * 
	 * @param inRooms
	 *            the state of this fragment
	 */
	private void updateRoomState(boolean inRooms) {
		if (inRooms) {
			if (!inRoom) {
				doInRoom();
				inRoom = true;
			}
		} else {
			if (inRoom) {
				doOutRoom();
				inRoom = false;
			}
		}
	}

	public void doOutRoom() {
		if (DEBUG_LOG)
			Log.d("BaseFragment_Log", describeFragment() + " | doOutRoom ");
	}

	public void doInRoom() {
		if (DEBUG_LOG)
			Log.d("BaseFragment_Log", describeFragment() + " | doInRoom ");
	}
}
