/*
 * Runs one Baidu route search at a time, walking, driving or transit, by starting it on a
 * background RouteThread. The results are delivered to the matching listener through a Handler.
 * The searching flag is set under lock when a plan call starts a search. It is cleared either by
 * the result callback or by the thread when the request could not be sent. Until it is cleared,
 * further plan calls are refused. The mode numbers serve both as the thread's search type and as
 * the Message.what code that chooses the listener.
 */
package com.ralderel.media2;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;

public class RouteSearchHelper implements OnGetRoutePlanResultListener {
    private RoutePlanSearch search;
    private DrivingResultListener drivingListener;
    private TransitResultListener transitListener;
    private WalkingResultListener walkingListener;

    private RouteThread routeThread;
    private BusyListener busyListener;

    /**
     * These three values must stay distinct, because handleMessage tells results apart only by
     * them.
     */
    private int walkingMode = 3;
    private int drivingMode = 2;
    private int transitMode = 1;

    /**
     * The lock only guards the check-and-set in the plan methods. The callbacks and RouteThread
     * clear searching without taking it.
     */
    private Object lock = new Object();
    private boolean searching = false;

    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread. The helper
     * must therefore be created on a thread with a Looper, and the listeners run on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == drivingMode) {
                drivingListener.onResult(msg.obj);

            } else if (msg.what == transitMode) {
                transitListener.onResult(msg.obj);

            } else if (msg.what == walkingMode) {
                walkingListener.onResult(msg.obj);

            }
        }
    };

    public RouteSearchHelper() {
        // Registering this object routes all three onGet callbacks here, and they forward each
        // result to the handler.
        search = RoutePlanSearch.newInstance();
        search.setOnGetRoutePlanResultListener(this);
    }

    /**
     * The constructor overload picks the mode: two nodes mean walking, a driving policy means
     * driving, and a city with a transit policy means transit.
     */
    class RouteThread extends Thread {
        private int mode;
        private PlanNode start, end;
        private String city;
        private DrivingRoutePlanOption.DrivingPolicy drivingPolicy;
        private TransitRoutePlanOption.TransitPolicy transitPolicy;

        public RouteThread(PlanNode start, PlanNode end) {
            this.mode = walkingMode;
            this.start = start;
            this.end = end;
        }

        public RouteThread(PlanNode start, PlanNode end,
                           DrivingRoutePlanOption.DrivingPolicy drivingPolicy) {
            this.mode = drivingMode;
            this.start = start;
            this.end = end;
            this.drivingPolicy = drivingPolicy;
        }

        public RouteThread(String city, PlanNode start, PlanNode end,
                           TransitRoutePlanOption.TransitPolicy transitPolicy) {
            this.mode = transitMode;
            this.city = city;
            this.start = start;
            this.end = end;
            this.transitPolicy = transitPolicy;
        }

        public void run() {
            boolean sent = false;
            if (this.mode == walkingMode)
                sent = searchWalking(this.start, this.end);
            else if (this.mode == transitMode)
                sent = RouteSearchHelper.this.searchTransit(this.city, this.start, this.end,
                        this.transitPolicy);
            else if (this.mode == drivingMode)
                sent = RouteSearchHelper.this.searchDriving(this.start, this.end,
                        this.drivingPolicy);
            // A search call that returns false was not sent, so no callback will clear the flag.
            // Clearing it here keeps later plan calls from being refused forever.
            if (!sent)
                RouteSearchHelper.this.searching = false;
        }
    }

    /**
     * Waits until the previous search thread has ended, repeating join after each interruption,
     * then drops the reference. It runs while the lock is held, so a plan call blocks other plan
     * calls until the old thread is gone.
     */
    private void joinRouteThread() {
        if (this.routeThread == null) return;
        while (this.routeThread.isAlive()) {
            try {
                this.routeThread.join();
            } catch (InterruptedException ex) {
                Log.d("Tag", "waitting RouteThread……");
            }
        }
        this.routeThread = null;
    }

    private boolean searchWalking(PlanNode start, PlanNode end) {
        WalkingRoutePlanOption option = new WalkingRoutePlanOption();
        option.from(start).to(end);
        return search.walkingSearch(option);
    }

    private boolean searchDriving(PlanNode start, PlanNode end, DrivingRoutePlanOption.DrivingPolicy policy) {
        DrivingRoutePlanOption option = new DrivingRoutePlanOption();
        option.from(start).to(end).policy(policy);
        return search.drivingSearch(option);
    }

    private boolean searchTransit(String city, PlanNode start, PlanNode end,
                                  TransitRoutePlanOption.TransitPolicy policy) {
        TransitRoutePlanOption option = new TransitRoutePlanOption();
        option.city(city).from(start).to(end).policy(policy);
        return search.transitSearch(option);
    }


    public interface BusyListener {
        public void onBusy();
    }

    /**
     * When a search is running, only this walking variant reports it through busyListener. The
     * driving and transit variants ignore the request silently.
     */
    public void planWalking(PlanNode start, PlanNode end) {
        synchronized (lock) {
            if (searching == false) {
                searching = true;
                this.joinRouteThread();
                this.routeThread = new RouteThread(start, end);
                this.routeThread.start();
            } else {
                if (busyListener != null)
                    busyListener.onBusy();
            }
        }
    }

    public void planDriving(PlanNode start, PlanNode end, DrivingRoutePlanOption.DrivingPolicy policy) {
        synchronized (lock) {
            if (searching == false) {
                searching = true;
                this.joinRouteThread();
                this.routeThread = new RouteThread(start, end, policy);
                this.routeThread.start();
            }
        }
    }

    public void planTransit(String city, PlanNode start, PlanNode end, TransitRoutePlanOption.TransitPolicy policy) {
        synchronized (lock) {
            if (searching == false) {
                searching = true;
                this.joinRouteThread();
                this.routeThread = new RouteThread(city, start, end, policy);
                this.routeThread.start();
            }
        }
    }

    public interface DrivingResultListener {
        public void onResult(Object result);
    }

    public interface TransitResultListener {
        public void onResult(Object result);
    }

    public interface WalkingResultListener {
        public void onResult(Object result);
    }

    /**
     * Listeners should be set before planning: a callback posts nothing when its listener is null,
     * and the result is dropped.
     */
    public void setWalkingListener(WalkingResultListener 	walkingListener) {
        this.walkingListener = 	walkingListener;
    }

    public void setDrivingListener(DrivingResultListener drivingListener) {
        this.drivingListener = drivingListener;
    }

    public void setTransitListener(TransitResultListener transitListener) {
        this.transitListener = transitListener;
    }

    /**
     * The result goes to the handler with the driving code as what. The flag is cleared right
     * after posting, so a new search may start before the listener has run.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        if (this.drivingListener != null)
            handler.obtainMessage(this.drivingMode, result).sendToTarget();
        this.searching = false;
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        if (this.transitListener != null)
            handler.obtainMessage(this.transitMode, result).sendToTarget();
        this.searching = false;
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        if (this.walkingListener != null)
            handler.obtainMessage(this.walkingMode, result).sendToTarget();
        this.searching = false;
    }
}
