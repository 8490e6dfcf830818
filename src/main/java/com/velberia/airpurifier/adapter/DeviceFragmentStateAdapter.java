/*
 * Pager adapter with one DeviceFragment per bound device, followed by a final AddDeviceFragment
 * page. instantiateItem and destroyItem queue adds and removes in one transaction that is started
 * lazily, and finishUpdate commits and executes it. When a page is destroyed, its fragment state
 * is saved by position and given back when that page is recreated. saveState and restoreState
 * carry those states and the live fragments through a Bundle. Because getItemPosition returns
 * POSITION_NONE, setBindDevices makes the pager rebuild every page. setDeviceId, setFilterList and
 * setUnAuthDevices also update the fragments that are already live.
 */
package com.velberia.airpurifier.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.cm.config.AppConfig;
import com.galbemex.device.Device;
import com.velberia.airpurifier.activity.adddevice.AddDeviceFragment;
import com.velberia.airpurifier.activity.adddevice.DeviceFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceFragmentStateAdapter extends PagerAdapter
{
    
    private static final String TAG = "DevFragmentStateAdapter";
    
    private static final boolean DEBUG = AppConfig.DEBUG;
    
    private final FragmentManager fragmentManager;
    
    private FragmentTransaction fragmentTransaction = null;
    
    /**
     * Both lists are indexed by page position and hold null where a page has no saved state or no
     * live fragment.
     */
    private List savedStates = new ArrayList();
    
    private List fragments = new ArrayList();
    
    private Fragment currentFragment = null;
    
    /**
     * Filled by copying, and getBindDevices returns this same list.
     */
    private final List bindDevices = new ArrayList();
    
    private final List unAuthDevices = new ArrayList();
    
    private List filterList;
    
    /**
     * Given to every DeviceFragment, both live ones and ones created later.
     */
    private String deviceId;
    
    public DeviceFragmentStateAdapter(FragmentManager fm)
    {
        super();
        this.fragmentManager = fm;
    }
    
    @Override
    public void startUpdate(ViewGroup container)
    {}
    
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        if (DEBUG)
            Log.d(TAG, "instantiateItem(" + position + ") -A | mFragments = " + fragments.toString() + " | mSavedState = "
                    + savedStates.toString());
        // If we already have this item instantiated, there is nothing to do.  This can happen when we are restoring the entire pager from its saved state, where the fragment item will already have been restored.
        if (fragments.size() > position)
        {
            Fragment f = (Fragment)fragments.get(position);
            if (f != null)
            {
                return f;
            }
        }
        
        if (fragmentTransaction == null)
        {
            // One transaction is opened lazily and shared by every add and remove until
            // finishUpdate sets it back to null.
            fragmentTransaction = fragmentManager.beginTransaction();
        }
        
        Fragment fragment = createFragment(position);
        if (DEBUG)
            Log.v(TAG, "Adding item #" + position + ": f=" + fragment);
        
        // A page's saved state is applied before its fragment is added, so a recreated page gets
        // back what destroyItem saved.
        if (savedStates.size() > position)
        {
            Fragment.SavedState savedState = (Fragment.SavedState)savedStates.get(position);
            if (savedState != null)
            {
                fragment.setInitialSavedState(savedState);
            }
        }
        // Padding with nulls keeps set in range; with size 1 and position 3, three nulls are
        // added.
        while (fragments.size() <= position)
        {
            fragments.add(null);
        }
        // New pages start with their menu hidden and not visible to the user; setPrimaryItem turns
        // both on for the current page.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        fragmentTransaction.add(container.getId(), fragment);
        
        if (DEBUG)
            Log.d(TAG, "instantiateItem(" + position + ") -B | mFragments = " + fragments.toString() + " | mSavedState = "
                    + savedStates.toString() + " | return = " + fragment);
        return fragment;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        Fragment fragment = (Fragment)object;
        
        if (fragmentTransaction == null)
        {
            fragmentTransaction = fragmentManager.beginTransaction();
        }
        if (DEBUG)
            Log.v(TAG, "Removing item #" + position + ": f=" + object + " v=" + ((Fragment)object).getView());
        while (savedStates.size() <= position)
        {
            savedStates.add(null);
        }
        // The state is kept by position while the fragment slot is cleared, so instantiateItem
        // later builds a new fragment from that state.
        savedStates.set(position, fragmentManager.saveFragmentInstanceState(fragment));
        fragments.set(position, null);
        
        fragmentTransaction.remove(fragment);
    }
    
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        Fragment fragment = (Fragment)object;
        // Work is done only when the primary page changes: the old fragment is hidden and the new
        // one is shown.
        if (fragment != currentFragment)
        {
            if (currentFragment != null)
            {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null)
            {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }
    
    @Override
    public void finishUpdate(ViewGroup container)
    {
        if (fragmentTransaction != null)
        {
            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state. executePendingTransactions then runs the adds and removes at once instead
            // of queueing them.
            fragmentTransaction.commitAllowingStateLoss();
            fragmentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // A page's view is its fragment's view.
        return ((Fragment)object).getView() == view;
    }
    
    @Override
    public Parcelable saveState()
    {
        Bundle state = null;
        // A Bundle is created only when there is something to save, so the result is null if there
        // are no states and no added fragments.
        if (savedStates.size() > 0)
        {
            state = new Bundle();
            Fragment.SavedState[] array = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(array);
            state.putParcelableArray("states", array);
        }
        for (int i = 0; i < fragments.size(); i++)
        {
            Fragment fragment = (Fragment)fragments.get(i);
            if (fragment != null && fragment.isAdded())
            {
                if (state == null)
                {
                    state = new Bundle();
                }
                // The key is "f" plus the position; restoreState parses this suffix back into an
                // index.
                String key = "f" + i;
                fragmentManager.putFragment(state, key, fragment);
            }
        }
        return state;
    }
    
    @Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {
        if (state != null)
        {
            Bundle bundle = (Bundle)state;
            bundle.setClassLoader(loader);
            Parcelable[] saveStates = bundle.getParcelableArray("states");
            // Existing lists are cleared so that the restored bundle fully replaces them.
            savedStates.clear();
            fragments.clear();
            
            if (saveStates != null)
            {
                for (int i = 0; i < saveStates.length; i++)
                {
                    savedStates.add((Fragment.SavedState)saveStates[i]);
                }
            }
            Iterator<String> iterator = bundle.keySet().iterator();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                // The "states" key does not start with "f", so only fragment keys reach the index
                // parse.
                if (key.startsWith("f"))
                {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null)
                    {
                        while (fragments.size() <= index)
                        {
                            fragments.add(null);
                        }
                        // Restored fragments start with their menu hidden until setPrimaryItem
                        // picks the current page.
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    }
                    else
                    {
                        Log.w(TAG, "Bad fragment at key " + key);
                    }
                }
            }
        }
    }
    
    @Override
    public int getCount()
    {
        // One page per bound device plus the add page, so with no bound devices only the add page
        // exists.
        return bindDevices.size() + 1;
    }
    
    private Fragment createFragment(int position)
    {
        Fragment fragment;
        // Positions below the bound-device count are device pages, and the last position is the
        // add page.
        if (position < bindDevices.size())
        {
            DeviceFragment f = new DeviceFragment();
            f.setDevice((Device)bindDevices.get(position));
            f.setDeviceId(deviceId);
            if (filterList != null)
            {
                f.setHistoryPm25(filterList);
            }
            fragment = f;
        }
        else
        {
            AddDeviceFragment f = new AddDeviceFragment();
            fragment = f;
            f.setDevices(unAuthDevices);
        }
        return fragment;
    }
    
    public void setBindDevices(List devices)
    {
        if (DEBUG)
            Log.d(TAG, "updateBindDeviceList devices = " + devices.size());
        
        bindDevices.clear();
        bindDevices.addAll(devices);
        // With POSITION_NONE from getItemPosition, this drops and recreates every page.
        super.notifyDataSetChanged();
    }
    
    public void setUnAuthDevices(List devices)
    {
        if (DEBUG)
            Log.d(TAG, "updateUnAuthorDeviceList devices = " + devices.size());
        unAuthDevices.clear();
        unAuthDevices.addAll(devices);
        // Only the first live AddDeviceFragment is updated before the loop stops; null slots fail
        // the instanceof check.
        Iterator iter = fragments.iterator();
        while (iter.hasNext())
        {
            Fragment f = (Fragment)iter.next();
            if (f instanceof AddDeviceFragment)
            {
                ((AddDeviceFragment)f).setDevices(unAuthDevices);
                break;
            }
        }
        
    }
    
    public List getBindDevices()
    {
        return bindDevices;
    }
    
    public Device getDevice(int position)
    {
        // The add page's position, or any position past the bound devices, gives null.
        if (position < bindDevices.size())
        {
            return (Device)bindDevices.get(position);
        }
        return null;
    }
    
    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
        // Live device pages get the new id here, and pages built later get it through
        // createFragment.
        Iterator iter = fragments.iterator();
        while (iter.hasNext())
        {
            Fragment f = (Fragment)iter.next();
            if (f instanceof DeviceFragment)
            {
                ((DeviceFragment)f).setDeviceId(this.deviceId);
            }
        }
    }

    public void setFilterList(List filterList){
        this.filterList = filterList;
        Iterator iter = fragments.iterator();
        while (iter.hasNext())
        {
            Fragment f = (Fragment)iter.next();
            if (f instanceof DeviceFragment)
            {
                ((DeviceFragment)f).setHistoryPm25(this.filterList);
            }
        }
    }
    
    @Override
    public int getItemPosition(Object object)
    {
        // always "position none", so every page is rebuilt when the data set changes
        return POSITION_NONE;
    }
}
