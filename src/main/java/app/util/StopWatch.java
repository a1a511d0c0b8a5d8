package app.util;

/************************************************************************/
/*  실행시간 및 인터벌 측정 클래스
/*  StopWatch stopWatch = new StopWatch();
/*  stopWatch.start("START");
/*  stopWatch.lap("lap1");      // elapsed since last mark and total
/*  stopWatch.split("split1");  // elapsed since last mark only
/************************************************************************/
public class StopWatch {
	
    private long startTime;        
    private long lastTime;    
    
    /**
     * Returns milliseconds since the last mark and logs that plus the total since start, in
     * seconds.
     */
    public int lap(String tag) 
    {
    	long now = System.currentTimeMillis();
    	// An int holds about 24.8 days of milliseconds. E.g. start at 1000 and lap at 3500 give
    	// 2500, logged as 2.5.
    	int elapsed = (int)(now - lastTime);
    	int total = (int)(now - startTime);
    	lastTime = now;
    	Logger.debug(">>>> elapsed[" + tag + "]: " + (elapsed / 1000.0) + " -- total:" + (total / 1000.0));
    	return elapsed;
    }
    
    /**
     * Like lap but without the total; both move the last mark to now.
     */
    public int split(String tag) 
    {
    	long now = System.currentTimeMillis();
    	int elapsed = (int)(now - lastTime);
    	lastTime = now;
    	Logger.debug(">>>> elapsed[" + tag + "]: " + (elapsed / 1000.0));
    	return elapsed;
    }
    
    public void start(String tag)
    {
    	// Both marks reset, so the next lap's elapsed and total start equal.
    	startTime = lastTime = System.currentTimeMillis();
    	Logger.debug(">>>> [" + tag + "] StopWatch Start!");
    }    
}
