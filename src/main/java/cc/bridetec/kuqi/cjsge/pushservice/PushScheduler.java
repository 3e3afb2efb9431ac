/*
 * Thread that waits a day, pushes once after 18:00 and repeats. It counts five-minute sleeps in
 * the PUSH_DAY preference, so the count survives restarts; 288 counts make 24 hours. After that it
 * polls every 5 seconds until the hour is 18 or later. It resets the count after checkAndPush or
 * when pushing is switched off, and keeps polling while there is no network. An interrupt ends the
 * thread.
 */
package cc.bridetec.kuqi.cjsge.pushservice;

import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.NetworkUtil;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;

class PushScheduler extends Thread
{

final MessageService service;

PushScheduler(MessageService ms)
{
    super();
    service = ms;
}

public void run()
{
    while(true)
        try {
            // 每 5 分钟计数一次，计满一天（288 次）后才检查推送
            while(PrefUtil.get(Constants.PUSH_DAY, 0) < 288L) 
            {
            	Logger.info("BootReciever", "asf" +  PrefUtil.get(Constants.PUSH_DAY, 0) );
            	Thread.sleep(300000L);
                PrefUtil.put(Constants.PUSH_DAY, PrefUtil.get(Constants.PUSH_DAY, 0) + 1);
            }
            
            if(service.currentHour() >= 18)
            {
                if(!PrefUtil.get(Constants.RUNNING_PUSH, true))
                {
                    PrefUtil.put(Constants.PUSH_DAY, 0);
                    continue;
                } else
                if(NetworkUtil.isNetworkAvailable())
                {
                	service.checkAndPush();
                    PrefUtil.put(Constants.PUSH_DAY, 0);
            }
	      else{
	    	  Thread.sleep(5000L);
	    	  continue;
	      }
		   
        }
            Thread.sleep(5000L);
        }       
catch(InterruptedException e) {
        e.printStackTrace();
        AnalyticsLogger.logEventWithValue("PushNotification","推送失败");
        return;
    }
}

}
