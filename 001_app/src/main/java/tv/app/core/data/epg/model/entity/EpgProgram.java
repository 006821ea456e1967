package tv.app.core.data.epg.model.entity;

/**
 * One guide programme read from XMLTV. Times are milliseconds since the epoch.
 */
public class EpgProgram {
    public String programId;
    public String title;
    public String desc;
    public long start;
    public long stop;
    public String iconSource;
    public String[] categories;

    /** Copies source when it is given; null gives an empty programme. */
    public EpgProgram(EpgProgram source) {
        if (source != null) {
            copyFrom(source);
        }
    }

    public void copyFrom(EpgProgram other) {
        this.programId = other.programId;
        this.title = other.title;
        this.desc = other.desc;
        this.start = other.start;
        this.stop = other.stop;
        this.iconSource = other.iconSource;
        this.categories = other.categories != null ? other.categories.clone() : null;
    }

    public static void setStop(EpgProgram program, long stop) {
        program.stop = stop;
    }
}
