package com.dorvonor.china.office;

/** 轨迹 from the legacy office home: the salesman track query, PersonTrackActivity. */
public class TrackActivity extends PersonTrackActivity {
}
