/*
 * Keeps observers in groups keyed by any tag, so a BroadcastReceiver subclass can wake every
 * observer or just one group. Every register, unregister and notify call locks on this receiver.
 * Each group's list is copy-on-write, so a notify loop walks a snapshot. The lock is reentrant, so
 * an observer may register or unregister from inside update() on the same thread, while other
 * threads wait until notification finishes.
 */
package com.bokecc.sskt.base.common.network.OkhttpNet;

import android.content.BroadcastReceiver;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ObservableBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Observers grouped by tag; observers registered without a tag use mDefaultTag.
	 */
	private final Map<Object, CopyOnWriteArrayList<Observer>> mObserverMap = new ConcurrentHashMap<>();
	/**
	 * No caller can pass this private object, so null is the only way to reach the default group.
	 */
	private final Object mDefaultTag = new Object();

	/**
	 * Notifies the observers of every group.
	 */
	public void notifyObservers() {
		synchronized (this) {
			// An observer registered in several groups is updated once for each of them.
			for (Map.Entry<Object, CopyOnWriteArrayList<Observer>> entry : mObserverMap.entrySet()) {
				for (Observer o : mObserverMap.get(entry.getKey())) {
					o.update();
				}
			}
		}

	}

	public void notifyObservers(Object group) {
		synchronized (this) {
			if (group == null) {
				group = mDefaultTag;
			}
			CopyOnWriteArrayList<Observer> observers = mObserverMap.get(group);
			if (observers != null && observers.size() > 0) {
				for (Observer o : observers) {
					o.update();
				}
			}
		}
	}

	public void register(Observer observer){
		register(null, observer);
	}

	public void register(Object groupTag, Observer observer) {
		Objects.requireNonNull(observer,"observer == null");
		synchronized (this) {
			if (groupTag == null) {
				groupTag = mDefaultTag;
			}
			CopyOnWriteArrayList<Observer> observers = mObserverMap.get(groupTag);
			if (observers == null) {
				observers = new CopyOnWriteArrayList<>();
			}
			// An observer already in this group is left alone and the call returns early, so put
			// only runs for a new list or a new member.
			if (!observers.contains(observer)) {
				observers.add(observer);
			} else {
				return;
			}
			mObserverMap.put(groupTag, observers);
		}
	}

	/**
	 * Removes the observer from the default group.
	 */
	public void unregister(Observer observer) {
		synchronized (this) {
			// Only the default group is searched; an observer registered under a tag stays
			// registered.
			CopyOnWriteArrayList<Observer> observers = mObserverMap.get(mDefaultTag);
			if (observers != null && observers.contains(observer)) {
				observers.remove(observer);
			}
		}
	}

	/**
	 * Removes a whole group.
	 */
	public void unregister(Object groupTag) {
		synchronized (this) {
			if (groupTag == null) {
				groupTag = mDefaultTag;
			}
			if (mObserverMap.containsKey(groupTag)) {
				// Dropping the group discards its observers; registering under the same tag later
				// starts a new list.
				mObserverMap.remove(groupTag);
			}
		}
	}

	/**
	 * Removes the observer from the given group.
	 */
	public void unregister(Object groupTag, Observer observer) {
		if (observer == null) {
			return;
		}
		synchronized (this) {
			if (groupTag == null) {
				groupTag = mDefaultTag;
			}
			if (mObserverMap.containsKey(groupTag)) {
				CopyOnWriteArrayList<Observer> observers = mObserverMap.get(groupTag);
				// An emptied list stays in the map, so notifying that group later finds it empty
				// and does nothing.
				if (observers.contains(observer)) {
					observers.remove(observer);
				}
			}
		}
	}

	/**
	 * Removes all groups and observers.
	 */
	public void unregisterAll() {
		synchronized (this) {
			if (mObserverMap.size() > 0) {
				mObserverMap.clear();
			}
		}
	}

}
