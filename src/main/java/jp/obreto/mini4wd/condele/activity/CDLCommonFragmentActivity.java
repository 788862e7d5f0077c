/*
 * Base activity that adds an optional double-press-to-exit back button and a full-screen loading
 * overlay driven by a reference count. The count is static, so every instance of this class and
 * its subclasses shares it. showLoading adds the overlay on the step from 0 to 1, hideLoading
 * removes it on the step back to 0, and clearLoading resets the count. These methods may be called
 * from any thread because their view work is posted to the UI thread. While resumed, the activity
 * listens on the shared observer center and maps the global loading events to those calls, and
 * nothing is shown until setBaseView supplies a container.
 */
package jp.obreto.mini4wd.condele.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.Observable;
import java.util.Observer;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;

public class CDLCommonFragmentActivity extends FragmentActivity implements Observer
{
	protected ViewGroup m_base = null;
	/**
	 * True for one second after a first back press when exit confirmation is on, and reset by
	 * m_timer.
	 */
	protected boolean m_pressed = false;
	protected CountDownTimer m_timer = null;
	protected CountDownTimer m_timerLoading = null;
	protected String m_strBackMessage = "";
	protected boolean m_pressedEnd = false;

	/**
	 * A load started in one screen still counts when another screen resumes, because this count is
	 * static.
	 */
	static protected int m_loadCount;
	protected FrameLayout m_loading;
	protected boolean m_showLoading = false;

	public void setPressedEnd(boolean pressedEnd)
	{
		m_pressedEnd = pressedEnd;
	}

	public void setBackMessage(String message)
	{
		m_strBackMessage = message;
	}

	@Override
	public void onBackPressed()
	{
		// Without exit confirmation, back behaves as normal.
		if (!m_pressedEnd)
		{
			super.onBackPressed();
			return;
		}
		if (m_pressed)
		{
			super.onBackPressed();
		}
		else
		{
			// The first press shows the message, restarts the 1000 ms timer and arms m_pressed. A
			// second press within that second reaches super, and a press after it starts over.
			Toast.makeText(this, m_strBackMessage, Toast.LENGTH_SHORT).show();
			m_timer.cancel();
			m_timer.start();
			m_pressed = true;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_loading = (FrameLayout)inflater.inflate(R.layout.cdl_loading_layout, null);
		m_loading.setTag("CDL_LOADING");

		// swallow touches behind the loading overlay
		m_loading.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});

		m_timer = new CountDownTimer(1000, 100)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
			}
			@Override
			public void onFinish()
			{
				m_pressed = false;
			}
		};
		m_timerLoading = new CountDownTimer(1000, 100)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
			}
			@Override
			public void onFinish()
			{
				m_showLoading = false;
			}
		};
	}
	@Override
	public void onPause()
	{
		super.onPause();

		// Because the activity only listens between onResume and onPause, only the foreground
		// activity handles global loading events.
		CDLObserverCenter.observer().deleteObserver(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		CDLObserverCenter.observer().addObserver(this);
		resumeLoading();
	}

	public void resumeLoading()
	{
		if (m_base == null)
		{
			return;
		}
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Re-syncs after a pause, since the shared count may have changed while another
				// activity was in front: the overlay is added if it is missing, or removed when
				// the count is zero.
				if (m_loadCount > 0 && m_base.findViewWithTag("CDL_LOADING") == null)
				{
					m_base.addView(m_loading);
				}
				else if (m_loadCount == 0)
				{
					m_base.removeView(m_loading);
				}
			}
		});
	}

	public void showLoading()
	{
		if (m_base == null)
		{
			return;
		}

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_loadCount++;
				// Only the first nested request adds the view. For example, two shows and one hide
				// leave the count at 1 with the overlay still up.
				if (m_loadCount == 1)
				{
					m_base.addView(m_loading);
				}
			}
		});
	}

	public void hideLoading()
	{
		if (m_base == null)
		{
			return;
		}

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_loadCount--;
				// Clamped so that an extra hide cannot push the count negative and delay the next
				// show.
				if (m_loadCount < 0)
				{
					m_loadCount = 0;
				}

				if (m_loadCount == 0)
				{
					m_base.removeView(m_loading);
				}
			}
		});
	}

	public void clearLoading()
	{
		if (m_base == null)
		{
			return;
		}

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_loadCount > 0)
				{
					m_base.removeView(m_loading);
				}
				m_loadCount = 0;
			}
		});
	}

    public boolean checkLoadingWhenOnBack()
    {
        // Returns true while loading so callers can block back. The toast appears at most once per
        // 1000 ms, through m_showLoading and m_timerLoading.
        boolean show = m_loadCount > 0;
        if (show && !m_showLoading)
        {
            m_showLoading = true;
            m_timerLoading.cancel();
            m_timerLoading.start();
            Toast.makeText(this, "Now Loading...", Toast.LENGTH_SHORT).show();
		}

		return show;
	}
	public void setBaseView(ViewGroup view)
	{
		m_base = view;
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// Every notification is cast to CDLObserverEvent, and unknown event names are ignored.
		CDLObserverEvent event = (CDLObserverEvent)data;
		if ("ShowGlobalLoading".equals(event.name))
		{
			showLoading();
		}
		else if ("HideGlobalLoading".equals(event.name))
		{
			hideLoading();
		}
		else if ("ClearGlobalLoading".equals(event.name))
		{
			clearLoading();
		}
	}
}
