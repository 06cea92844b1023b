/*
 * Serializable holder that pairs a district id and title with one schedule entry.
 */
package de.talbevia.admin.rijsge.modules.garbage.model;

import de.talbevia.admin.rijsge.modules.municipal.garbage.district.model.ScheduleEntry;

import java.io.Serializable;

public class DistrictSelection implements Serializable {

    private int id;
    private String title;
    /**
     * Java serialization of this object throws NotSerializableException if this field holds a
     * non-null value whose class is not Serializable.
     */
    private ScheduleEntry schedule;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ScheduleEntry getSchedule() {
        return schedule;
    }

    public void setSchedule(ScheduleEntry schedule) {
        this.schedule = schedule;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
