/*
 * Holds the alarm session state that the service publishes over its binder interface: lifecycle
 * state, wake-up times, snooze settings and count, audio player state, device orientation and the
 * current check-in. Service-side code writes it through the public setters, and remote clients
 * read it through the overridden getters. Changes to state, snooze count, player state and
 * orientation are pushed to registered listeners. Each dispatch copies the listener list under the
 * binder's lock and calls the listeners outside it. Work that touches the player or the check-in
 * is posted to the handler given to setHandler, and it is dropped while no handler is set.
 */
package com.tellalio.android.sleeptime.service;

import android.net.Uri;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.SnoozeType;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInFragmentedPropertiesService;
import com.tellalio.android.argus.utils.Log;

import java.util.Collection;
import java.util.LinkedList;

final class SleepTimeBinder extends ISleepTimeService.Stub {

    private static final String LOG_TAG = "SleepTimeBinder";

    /**
     * Starts as IDLE and changes only through setState, which allows only the transitions in its
     * table.
     */
    private SleepTimeService.State mState = SleepTimeService.State.IDLE;

    private SleepTimeHandler mHandler;

    private long mEffectiveWakeUpTime = 0;

    private long mWakeUpTime = 0;

    private int mWakeUpPhase = 0;

    private SnoozeType mSnoozeType = null;

    private int mSnoozeDuration;

    /**
     * Zero means not snoozing, as isSnoozing reports. When the type is AUTOMATIC, the count also
     * shrinks the remaining snooze budget in isSnoozeEnabled.
     */
    private int mSnoozeCount = 0;

    private int mAudioPlayerState = 0;

    private int mDeviceOrientation = 0;

    /**
     * Guarded by this object's monitor: register, unregister, clear and the dispatch snapshot are
     * all synchronized on it.
     */
    private Collection<IOnSleepTimeServiceDataChangedListener> mOnSleepTimeServiceDataChangedListeners = new LinkedList<>();

    /**
     * Replaced by setCheckIn and edited in place by the task that updateCheckInSocialData posts.
     * The value may be null, in which case that task does nothing.
     */
    private CheckIn mCheckIn;

    public SleepTimeBinder() {
    }

    /**
     * Until a handler is set, pauseAudioPlayer, resumeAudioPlayer and updateCheckInSocialData do
     * nothing.
     */
    public void setHandler(SleepTimeHandler handler) {
        mHandler = handler;
    }

    public void setSnoozeTypeAndDuration(SnoozeType snoozeType, int snoozeDuration) {
        mSnoozeType = snoozeType;
        mSnoozeDuration = snoozeDuration;
    }

    public SnoozeType getSnoozeType() {
        return mSnoozeType;
    }

    public int getSnoozeDuration() {
        return mSnoozeDuration;
    }

    @Override
    public String getSnoozeTypeName() throws RemoteException {
        return (mSnoozeType != null)
                ? mSnoozeType.name()
                : null;
    }

    public void setSnoozeCount(int snoozeCount) {
        mSnoozeCount = snoozeCount;
    }

    @Override
    public boolean isSnoozeEnabled() throws RemoteException {
        // A null type disables snoozing. For AUTOMATIC, each snooze uses up 2 of the duration:
        // with duration 10, snooze stays enabled after 4 snoozes (2 left) and is disabled after 5
        // (0 left). Other types need only a positive duration.
        if (mSnoozeType != null) {
            final boolean isAutomatic = (mSnoozeType == SnoozeType.AUTOMATIC);
            int remainingSnoozeDuration = mSnoozeDuration;
            if (isAutomatic) {
                remainingSnoozeDuration -= mSnoozeCount * 2;
            }
            return (remainingSnoozeDuration > 0);
        }
        return false;
    }

    public void increaseSnoozeCount() {
        // The count is incremented before dispatch, so listeners receive the new value (1 on the
        // first snooze) along with the current type name, or null.
        ++mSnoozeCount;
        dispatchCallOnSnoozeRequestedListeners(mSnoozeType, mSnoozeCount);
    }

    @Override
    public int getSnoozeCount() throws RemoteException {
        return mSnoozeCount;
    }

    public void setAudioPlayerState(int playerState) {
        // Notifies every listener even when the value has not changed.
        mAudioPlayerState = playerState;
        dispatchCallOnAudioPlayerStateChangedListeners(mAudioPlayerState);
    }

    @Override
    public int getAudioPlayerState() throws RemoteException {
        return mAudioPlayerState;
    }

    @Override
    public long getEffectiveWakeUpTime() throws RemoteException {
        return mEffectiveWakeUpTime;
    }

    public void setEffectiveWakeUpTime(long effectiveWakeUpTime) {
        mEffectiveWakeUpTime = effectiveWakeUpTime;
    }

    @Override
    public boolean isSnoozing() throws RemoteException {
        return (mSnoozeCount > 0);
    }

    @Override
    public void pauseAudioPlayer() throws RemoteException {
        // Reads mHandler once into a local, so the null check and the post use the same handler
        // even if setHandler runs in between. The player call itself runs on the handler's thread.
        final SleepTimeHandler handler = mHandler;
        if (handler != null) {
            handler.post(() -> handler.pauseAudioPlayer());
        }
    }

    @Override
    public void resumeAudioPlayer() throws RemoteException {
        final SleepTimeHandler handler = mHandler;
        if (handler != null) {
            handler.post(() -> handler.resumeAudioPlayer());
        }
    }

    @Override
    public synchronized void registerOnSleepTimeServiceDataChangedListener(
            IOnSleepTimeServiceDataChangedListener listener)
            throws RemoteException {
        // Duplicates are not filtered: a listener added twice gets each event twice, and one
        // unregister call removes only one entry.
        mOnSleepTimeServiceDataChangedListeners.add(listener);
    }

    @Override
    public synchronized void unregisterOnSleepTimeServiceDataChangedListener(
            IOnSleepTimeServiceDataChangedListener listener)
            throws RemoteException {
        mOnSleepTimeServiceDataChangedListeners.remove(listener);
    }

    @Override
    public synchronized void clearOnMotionMonitorServiceDataChangedListeners() throws RemoteException {
        mOnSleepTimeServiceDataChangedListeners.clear();
    }

    @Override
    public void updateCheckInSocialData(String note, Uri photoUri, int privacy) throws RemoteException {
        final SleepTimeHandler handler = mHandler;
        if (handler != null) {
            // mCheckIn is read when the task runs, not when it is posted. The version goes up on
            // every run, even with no note and no photo. A whitespace-only note counts as present
            // and is trimmed to empty, while a null or empty note leaves the old one. Privacy is
            // always overwritten.
            handler.post(() -> {
                if (mCheckIn != null) {
                    mCheckIn.setVersion(mCheckIn.getVersion() + 1);

                    if (note != null && !note.isEmpty()) {
                        mCheckIn.setNote(note.trim());
                    }
                    if (photoUri != null) {
                        mCheckIn.setProperty("photos", (Object) APIObjectUtils.createPhotoJsonObject(photoUri));
                    }

                    mCheckIn.setPrivacy(privacy);
                }
            });
        }
    }

    /**
     * Allowed moves are IDLE to IDLE or LAUNCHING, LAUNCHING to LAUNCHED or STOPPING, LAUNCHED to
     * STOPPING only, and STOPPING to IDLE, LAUNCHING or LAUNCHED. For example, a move from
     * LAUNCHED to IDLE is logged, returns false, and leaves the state unchanged and the listeners
     * uncalled.
     */
    public boolean setState(SleepTimeService.State state) {
        boolean allowed = false;
        final SleepTimeService.State oldState = mState;

        switch (mState) {
            case IDLE:
                switch (state) {
                    case IDLE:
                    case LAUNCHING:
                        allowed = true;
                        break;
                }
                break;

            case LAUNCHING:
                switch (state) {
                    case LAUNCHED:
                    case STOPPING:
                        allowed = true;
                        break;
                }
                break;

            case LAUNCHED:
                switch (state) {
                    case STOPPING:
                        allowed = true;
                        break;
                }
                break;

            case STOPPING:
                switch (state) {
                    case IDLE:
                    case LAUNCHING:
                    case LAUNCHED:
                        allowed = true;
                        break;
                }
                break;
        }

        if (allowed) {
            mState = state;
            // mState is assigned first, so listeners receive the previous state's ordinal while
            // getState already returns the new one.
            dispatchCallOnStateChangedListeners(oldState);
        } else {
            Log.e(LOG_TAG, "Cannot move from state " + mState + " to state " + state);
        }

        return allowed;
    }

    @Override
    public int getWakeUpPhase() throws RemoteException {
        return mWakeUpPhase;
    }

    @Override
    public long getWakeUpTime() throws RemoteException {
        return mWakeUpTime;
    }

    /**
     * Unlike orientation or player state, setting the wake-up time and phase notifies no listener,
     * so clients see the change only when they call the getters.
     */
    public void setWakeUpTimeAndPhase(long wakeUpTime, int wakeUpPhase) {
        mWakeUpTime = wakeUpTime;
        mWakeUpPhase = wakeUpPhase;
    }

    public void setDeviceOrientation(int deviceOrientation) {
        mDeviceOrientation = deviceOrientation;
        dispatchCallOnDeviceOrientationChangedListeners(mDeviceOrientation);
    }

    @Override
    public int getDeviceOrientation() throws RemoteException {
        return mDeviceOrientation;
    }

    public void setCheckIn(CheckIn checkIn) {
        mCheckIn = checkIn;
    }

    @Override
    public CheckIn getCheckInWithoutFragments() throws RemoteException {
        // Passes mCheckIn, which may be null, through CheckInFragmentedPropertiesService to drop
        // its fragmented properties before it is returned across the binder.
        return CheckInFragmentedPropertiesService.Companion.getCheckInWithoutFragmentedProperties(mCheckIn);
    }

    public SleepTimeService.State getStateEnum() {
        return (mState == null) ? SleepTimeService.State.IDLE : mState;
    }

    @Override
    public int getState() throws RemoteException {
        // Sends the enum ordinal, with 0 for null, so clients that decode it depend on the
        // declaration order of State.
        return (mState != null) ? mState.ordinal() : 0;
    }

    /**
     * The copy is taken under the lock so the dispatchers can call listeners without holding it.
     * Registering or unregistering during a dispatch affects only later dispatches.
     */
    private synchronized Collection<IOnSleepTimeServiceDataChangedListener> getLocalListenersDispatchCollection() {
        return new LinkedList<>(mOnSleepTimeServiceDataChangedListeners);
    }

    private void dispatchCallOnStateChangedListeners(SleepTimeService.State oldState) {
        // Generate a new collection so that we won't be affected by changes which occur during
        // iteration.
        final Collection<IOnSleepTimeServiceDataChangedListener> listeners = getLocalListenersDispatchCollection();

        for (IOnSleepTimeServiceDataChangedListener listener : listeners) {
            // DeadObjectException is a subclass of RemoteException, so the inner catch unregisters
            // the dead listener first. The outer catch logs any other RemoteException from the
            // listener, and also one from that unregister call.
            try {
                try {
                    listener.onSleepTimeServiceStateChanged(
                            (oldState != null)
                                    ? oldState.ordinal()
                                    : 0);
                } catch (DeadObjectException ex) {
                    // Remove listener because it's already dead
                    unregisterOnSleepTimeServiceDataChangedListener(listener);
                }
            } catch (RemoteException ex) {
                Log.e(LOG_TAG, "Could not inform listener!", ex);
            }
        }
    }

    private void dispatchCallOnAudioPlayerStateChangedListeners(int playerState) {
        // Generate a new collection so that we won't be affected by changes which occur during
        // iteration.
        final Collection<IOnSleepTimeServiceDataChangedListener> listeners = getLocalListenersDispatchCollection();

        // Uses the same snapshot and dead-listener handling as the state dispatch.
        for (IOnSleepTimeServiceDataChangedListener listener : listeners) {
            try {
                try {
                    listener.onSleepTimeServiceAudioPlayerStateChanged(playerState);
                } catch (DeadObjectException ex) {
                    // Remove listener because it's already dead
                    unregisterOnSleepTimeServiceDataChangedListener(listener);
                }
            } catch (RemoteException ex) {
                Log.e(LOG_TAG, "Could not inform listener!", ex);
            }
        }
    }

    private void dispatchCallOnSnoozeRequestedListeners(SnoozeType snoozeType, int snoozeCount) {
        // Generate a new collection so that we won't be affected by changes which occur during
        // iteration.
        final Collection<IOnSleepTimeServiceDataChangedListener> listeners = getLocalListenersDispatchCollection();

        // A null snooze type is sent as a null name. The error handling matches the other
        // dispatchers.
        for (IOnSleepTimeServiceDataChangedListener listener : listeners) {
            try {
                try {
                    listener.onSleepTimeServiceSnoozeRequested(
                            (snoozeType != null)
                                    ? snoozeType.name()
                                    : null,
                            snoozeCount);
                } catch (DeadObjectException ex) {
                    // Remove listener because it's already dead
                    unregisterOnSleepTimeServiceDataChangedListener(listener);
                }
            } catch (RemoteException ex) {
                Log.e(LOG_TAG, "Could not inform listener!", ex);
            }
        }
    }

    private void dispatchCallOnDeviceOrientationChangedListeners(int deviceOrientation) {
        // Generate a new collection so that we won't be affected by changes which occur during
        // iteration.
        final Collection<IOnSleepTimeServiceDataChangedListener> listeners = getLocalListenersDispatchCollection();

        // Uses the same snapshot and dead-listener handling as the state dispatch.
        for (IOnSleepTimeServiceDataChangedListener listener : listeners) {
            try {
                try {
                    listener.onDeviceOrientationChanged(deviceOrientation);
                } catch (DeadObjectException ex) {
                    // Remove listener because it's already dead
                    unregisterOnSleepTimeServiceDataChangedListener(listener);
                }
            } catch (RemoteException ex) {
                Log.e(LOG_TAG, "Could not inform listener!", ex);
            }
        }
    }
}
