/*
 * Feeds a two-programme XMLTV document through XmlTvParser.parseProgrammes and checks the
 * EpgProgram values it emits in document order: one normal programme and one whose stop comes
 * before its start.
 */
package com.bririfen.raldetec.model.internal.epg;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.app.core.data.epg.model.entity.EpgProgram;

@RunWith(RobolectricTestRunner.class)
public class XmlTvParserTest {
    @Test
    public void parsesNormalAndRepairsReversedRange() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tv>"
                + "<programme channel=\"c1\" start=\"20240101100000 +0000\" stop=\"20240101110000 +0000\"><title>News</title></programme>"
                + "<programme channel=\"c1\" start=\"20240101130000 +0000\" stop=\"20240101120000 +0000\"><title>Movie</title></programme>"
                + "</tv>";
        List<EpgProgram> out = new ArrayList<>();
        // The listener needs no overrides because the document has no channel elements; each
        // parsed programme is collected through out::add.
        XmlTvParser.parseProgrammes(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
                new XmlTvParser.ChannelListener() {
                }, out::add);
        assertEquals(2, out.size());
        // Epoch milliseconds of the first programme's start; every other expected time is an
        // offset from it.
        long h10 = 1704103200000L;
        assertEquals("News", out.get(0).title);
        // The programme's channel attribute comes back in programId.
        assertEquals("c1", out.get(0).programId);
        assertEquals(h10, out.get(0).start);
        assertEquals(h10 + 3600_000L, out.get(0).stop);
        assertEquals("Movie", out.get(1).title);
        // The reversed range 13:00 to 12:00 comes back swapped, as h10+2h to h10+3h, and 1000 ms
        // is added to the new stop.
        assertEquals(h10 + 2 * 3600_000L, out.get(1).start);
        assertEquals(h10 + 3 * 3600_000L + 1000L, out.get(1).stop);
    }
}
