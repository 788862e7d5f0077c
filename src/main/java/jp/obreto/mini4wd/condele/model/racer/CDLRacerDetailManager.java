/*
 * Keeps an app-wide, reference-counted cache of racers keyed by identity. Each pushRacer stores
 * the given racer, replacing any earlier one, and raises its count. Each popRacer lowers the count
 * and drops the entry when it falls below one, so pushes and pops must be paired. For example, two
 * pushes and one pop keep the racer cached, and a second pop removes it. getRacer returns the
 * cached racer; for an unknown identity it returns a new CDLRacer with only identity set, without
 * storing it.
 */
package jp.obreto.mini4wd.condele.model.racer;

import java.util.HashMap;

public class CDLRacerDetailManager
{
	private class CDLRacerDetail
	{
		public int			count;
		public CDLRacer		racer;

		public	CDLRacerDetail()
		{
			count = 0;
			racer = null;
		}
	};
	private HashMap<Integer, CDLRacerDetail>	m_racers;
	private static CDLRacerDetailManager		m_manager = new CDLRacerDetailManager();

	public static CDLRacerDetailManager	sharedManager()
	{
		return m_manager;
	}
	
	public CDLRacerDetailManager()
	{
		m_racers = new HashMap<Integer, CDLRacerDetail>();
	}
	
	public CDLRacer	getRacer(int identity)
	{
		Integer		key = new Integer(identity);
		
		CDLRacerDetail	rd = m_racers.get(key);
		if (null == rd)
		{
			CDLRacer	racer = new CDLRacer();
			racer.identity = identity;
			return racer;
		}
		else
		{
			return rd.racer;
		}
	}

	public void		pushRacer(CDLRacer racer)
	{
		Integer			key = new Integer(racer.identity);
		
		CDLRacerDetail	rd = m_racers.get(key);
		if (null == rd)
		{
			rd = new CDLRacerDetail();
			rd.racer = racer;
			rd.count++;
			m_racers.put(key, rd);
		}
		else
		{
			rd.racer = racer;
			rd.count++;
		}
	}
	
	public void		popRacer(int identity)
	{
		Integer		key = new Integer(identity);
		CDLRacerDetail	rd = m_racers.get(key);
		if (null != rd)
		{
			rd.count--;
			if (rd.count < 1)
				m_racers.remove(key);
		}
	}
}
