/*
 * Hosts one tab's stack of child fragments, and the tag it was added with picks the first child.
 * Activity results go to the last child in the child manager's list. onBackPressed pops the stack
 * until only the first entry remains.
 */
package jp.obreto.mini4wd.condele.fragment.root;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import jp.obreto.mini4wd.condele.fragment.common.CDLFragment;

public class CDLRootFragment extends Fragment
{	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With no container there is no parent view to attach to, so nothing is inflated.
		if (container == null)
		{
			return null;
		}
		
		View view = inflater.inflate(jp.obreto.mini4wd.condele.R.layout.fragment_root, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		FragmentManager fm = getChildFragmentManager();
		
		int fragmentSize = fm.getFragments().size();
		// The first child is added only when the child manager holds none, so children restored
		// after recreation are kept, not replaced. Adding it to the back stack makes the entry
		// count 1 at the root, which onBackPressed treats as nothing to pop.
		if (fragmentSize == 0)
		{
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.addToBackStack(null);
			transaction.replace(jp.obreto.mini4wd.condele.R.id.fragment_root_layout, getRootFragment());
			transaction.commit();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Fragment topFragment = null;		
		List<Fragment> list = getChildFragmentManager().getFragments();		
		// The last non-null entry of getFragments() is taken as the top of the stack; with no
		// children the result is dropped.
		for (Fragment fragment : list)
		{
			if (fragment != null)
			{
				topFragment = fragment;
			}
		}

		if (topFragment != null)
		{
			topFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public Fragment getRootFragment()
	{
		Fragment fragment = null;
		String tag = getTag();
		
		// Any tag other than these five yields null.
		if ("TOP".equals(tag))
		{
			fragment = new CDLTopFragment();
		}
		else if ("ACTION".equals(tag))
		{
			fragment = new CDLActionFragment();
		}
		else if ("PIT".equals(tag))
		{
			fragment = new CDLPitFragment();
		}
		else if ("OTHER".equals(tag))
		{
			fragment = new CDLOtherFragment();
		}
		else if ("FEED".equals(tag))
		{
			fragment = new CDLFeedFragment();
		}
		
		return fragment;
	}
	
	public boolean onBackPressed()
	{
		boolean result = false;
		
		FragmentManager fragmentManager = getChildFragmentManager();
		// Returns false at the root, leaving back handling to the caller. Otherwise each visible
		// child is cast to CDLFragment, which it must be, and given the pop animation before the
		// stack is popped.
		if (fragmentManager.getBackStackEntryCount() == 1)
		{
			// Nothing
		}
		else
		{
			List<Fragment> list = getChildFragmentManager().getFragments();
			for (Fragment fragment : list)
			{
				if (fragment != null && fragment.isVisible())
				{
					((CDLFragment)fragment).setAnimType(CDLFragment.CDL_ANIM_TYPE_POP);
				}
			}
			
			fragmentManager.popBackStack();
			result = true;
		}
		
		return result;
	}
}
