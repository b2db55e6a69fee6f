/*
 * Public-field holder for an activity's id, name and time window.
 */
package com.calsafen.app.model.membercard;

public class MemberCardActivity {
    public String activityId;
    public String activityName;
    public String startTime;
    public String endTime;
}
