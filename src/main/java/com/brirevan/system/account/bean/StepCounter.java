/*
 * Holds one day's step record: a date string, the total step count and the total distance. It is a
 * plain bean with getters, setters and toString. The totals are Integers that stay null until set.
 */
package com.brirevan.system.account.bean;

/**
 * 计步数据，储存时间、当天总步数、当天总里程
 */
public class StepCounter {
    /**
     * 当天日期
     */
    private String dateToDay;
    /**
     * 当天总步数
     */
    private Integer totalStep;
    /**
     * 当天总里程
     */
    private Integer totalDistance;

    @Override
    public String toString() {
        // String concatenation prints any unset field as "null", so an empty record still prints
        // safely.
        return "StepCounter{" +
                "dateToDay='" + dateToDay + '\'' +
                ", totalStep=" + totalStep +
                ", totalDistance=" + totalDistance +
                '}';
    }

    public String getDateToDay() {
        return dateToDay;
    }

    public Integer getTotalDistance() {
        return totalDistance;
    }

    public Integer getTotalStep() {
        return totalStep;
    }

    public void setDateToDay(String dateToDay) {
        this.dateToDay = dateToDay;
    }

    public void setTotalDistance(Integer totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setTotalStep(Integer totalStep) {
        this.totalStep = totalStep;
    }
}
