package com.bririfen.raldetec.model.internal.epg;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Xml;

import tv.app.core.data.epg.model.entity.EpgProgram;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;

public class XmlTvParser {
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat XmlTvDateFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);

    public final static XmlTvParser.DateRule[] DATE_RULES = new DateRule[]{
            new DateRule("^\\d{14} [-+]\\d{4}$", "yyyyMMddHHmmss Z"),
            new DateRule("^\\d{14} .*$", "yyyyMMddHHmmss z"),
            new DateRule("^\\d{12} [-+]\\d{4}$", "yyyyMMddHHmm Z"),
            new DateRule("^\\d{12} .*$", "yyyyMMddHHmm z"),
            new DateRule("^\\d{14}$", "yyyyMMddHHmmss"),
            new DateRule("^\\d{12}$", "yyyyMMddHHmm")
    };

    public static void parseProgrammes(InputStream is, ChannelListener channelListener, ProgrammeListener programListener) throws XmlTvParseException {
        XmlPullParser parser = Xml.newPullParser();
        Objects.requireNonNull(channelListener, "An XMLTV channel listener is required");
        Objects.requireNonNull(programListener, "An XMLTV program listener is required");
        try {
            parser.setInput(is, null);

            if (parser.next() == XmlPullParser.START_TAG) {
                if ("tv".equals(parser.getName())) {
                    // root element, nothing to read from it
                }
            }

            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "programme".equalsIgnoreCase(parser.getName())) {
                    EpgProgram programme;
                    try {
                        programme = parseProgramme(parser);
                    } catch (Throwable ignored) {
                        programme = null;
                    }
                    if (programme != null) {
                        programListener.onProgramme(programme);
                    }
                }
            }
        } catch (Throwable t) {
            throw new XmlTvParseException(t.getMessage());
        }
    }

    public static long parseTime(String str) {
        Date date = null;
        for (XmlTvParser.DateRule rule : DATE_RULES) {
            if (rule.pattern.matcher(str).matches()) {
                date = null;
                try {
                    date = rule.format.parse(str);
                } catch (Throwable ignored) {
                }
            }
        }
        return date != null ? date.getTime() : 0;
    }

    @SneakyThrows
    public static EpgProgram parseProgramme(XmlPullParser parser) {
        String channel = null;
        Long start = null;
        Long stop = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attName = parser.getAttributeName(i);
            String attValue = parser.getAttributeValue(i);
            if ("channel".equalsIgnoreCase(attName)) {
                channel = attValue;
            } else if ("start".equalsIgnoreCase(attName)) {
                start = parseTime(attValue);
            } else if ("stop".equalsIgnoreCase(attName)) {
                stop = parseTime(attValue);
            }
        }

        String title = null;
        String description = null;
        List<String> categories = new ArrayList<>();
        IconInfo icon = null;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("title".equalsIgnoreCase(parser.getName())) {
                    title = parser.nextText();
                } else if ("desc".equalsIgnoreCase(name)) {
                    description = parser.nextText();
                } else if ("icon".equalsIgnoreCase(name)) {
                    String iconSrc = null;
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String attName = parser.getAttributeName(i);
                        String attValue = parser.getAttributeValue(i);
                        if ("src".equalsIgnoreCase(attName)) {
                            iconSrc = attValue;
                        }
                    }
                    while (parser.next() != XmlPullParser.END_DOCUMENT
                            && !("icon".equalsIgnoreCase(parser.getName()) && parser.getEventType() == XmlPullParser.END_TAG)) {
                        // skip to the end of the icon element
                    }
                    if (!TextUtils.isEmpty(iconSrc)) {
                        icon = new IconInfo(iconSrc);
                    } else {
                        icon = new IconInfo("");
                    }
                } else if ("category".equalsIgnoreCase(name)) {
                    categories.add(parser.nextText());
                }
            } else if ("programme".equalsIgnoreCase(name) && parser.getEventType() == XmlPullParser.END_TAG) {
                break;
            }
        }
        if (TextUtils.isEmpty(channel) || start == null || stop == null) {
            throw new IllegalArgumentException("channel, start, and end can not be null.");
        }


        String iconSrc = icon != null ? icon.iconSrc : null;

        EpgProgram cProgram = new EpgProgram(null);
        cProgram.programId = channel;
        cProgram.title = title;
        cProgram.desc = description;
        cProgram.start = start;
        cProgram.stop = stop;
        cProgram.iconSource = iconSrc;
        cProgram.categories = categories.toArray(new String[]{});
        // Repair reversed or zero-length time ranges
        long startTime = cProgram.start;
        long stopTime = cProgram.stop;
        if (startTime >= stopTime) {
            if (startTime > stopTime) {
                cProgram.start = stopTime;
                EpgProgram.setStop(cProgram, startTime);
            }
            if (startTime == cProgram.stop) {
                EpgProgram.setStop(cProgram, startTime + 1000L);
            }
        }
        EpgProgram program = new EpgProgram(null);
        program.copyFrom(cProgram);
        return program;
    }

    public interface ProgrammeListener {
        void onProgramme(EpgProgram programme);
    }

    public static class IconInfo {
        public final String iconSrc;

        private IconInfo(String iconSrc) {
            this.iconSrc = iconSrc;
        }
    }

    public static class XmlTvParseException extends Exception {
        public XmlTvParseException(String detailMessage) {
            super(detailMessage);
        }
    }

    public interface ChannelListener {
    }

    public static class DateRule {
        public final Pattern pattern;
        public final SimpleDateFormat format;

        @SuppressLint("SimpleDateFormat")
        public DateRule(String pattern, String format) {
            this.pattern = Pattern.compile(pattern);
            this.format = new SimpleDateFormat(format);
        }
    }
}
