package jp.obreto.mini4wd.condele.model.racer;

/**
 * Per-racer section totals paired with listing URLs: machine, circuit, parts, cool, status, album,
 * team, follow, follower, event and diary.
 */
public class CDLRacerPit
{
	public int		countMachine;
	public int		countCircuit;
	public int		countRacerPart;
	public int		countCool;
	public int		countStatus;
	public int		countAlbum;
	public int		countTeam;
	public int		countFollow;
	public int		countFollower;
	public int		countEvent;
	public int		countDiary;
	
	public String	urlMachine;		// URL of machine listing page
	public String	urlCircuit;		// URL of circuit listing page
	public String	urlRacerPart;	// URL of racer part listing page
	public String	urlCool;		// URL of cool listing page
	public String	urlStatus;		// URL of status listing page
	public String	urlAlbum;		// URL of album listing page
	public String	urlTeam;		// URL of team listing page
	public String	urlFollow;		// URL of follow listing page
	public String	urlFollower;	// URL of follower listing page
	public String	urlEvent;		// URL of event listing page
	public String	urlDiary;		// URL of diary listing page
	
	/**
	 * Counts start at 0 and URLs at null. No field is checked, so a null URL simply means none was
	 * set.
	 */
	public	CDLRacerPit()
	{
		countMachine = 0;
		countCircuit = 0;
		countRacerPart = 0;
		countCool = 0;
		countStatus = 0;
		countAlbum = 0;
		countTeam = 0;
		countFollow = 0;
		countFollower = 0;
		countEvent = 0;
		countDiary = 0;
		
		urlMachine = null;
		urlCircuit = null;
		urlRacerPart = null;
		urlCool = null;
		urlStatus = null;
		urlAlbum = null;
		urlTeam = null;
		urlFollow = null;
		urlFollower = null;
		urlEvent = null;
		urlDiary = null;
	}
}
