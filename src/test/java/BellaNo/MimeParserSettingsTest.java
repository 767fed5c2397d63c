/*
 * Checks the X12 parser settings object through its text config interface, where "Name=value" sets
 * a setting and a bare name reads it back as text. One test follows how the EDIStandard number
 * picks the active reader and how other settings reach that reader's fields. One builds a schema
 * tree by hand and compares the printSchemas dump. One routes validation problems, by
 * StrictSchemaValidation mode, to a warning callback, an exception or nothing.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class MimeParserSettingsTest {

    @Test
    void namedSettingsChooseAndConfigureTheReader() {
        X12ParserSettings s = new X12ParserSettings(null);
        assertEquals("X12", s.getReaderName());
        // Settings made before the reader is switched still reach it: the Loop reader chosen by
        // EDIStandard=6 below carries the prefix, comment and ISA-qualifier choices set here.
        s.config("JSONElementPrefix=edi_");
        s.config("OutputCommentsToJSON=false");
        s.config("CheckISAQualifiers=false");
        s.config("EDIStandard=6");
        // Reading a setting returns text, so the standard number comes back as "6" while the
        // reader name changes with it.
        assertEquals("6", s.config("EDIStandard"));
        assertEquals("Loop", s.getReaderName());
        // The cast only holds while the Loop reader is active; getReader returns whichever reader
        // the standard number chose.
        LoopSegmentReader loop = (LoopSegmentReader) s.getReader();
        assertEquals("edi_", loop.jsonElementPrefix);
        assertFalse(loop.outputCommentsToJson);
        assertFalse(loop.isCheckIsaQualifiers());
        // A setting made after the switch lands on the same reader object held in loop, and reads
        // back as the text "false".
        s.config("ISA11IsRepetitionSeparator=false");
        assertFalse(loop.isa11RepetitionSeparator);
        assertEquals("false", s.config("ISA11IsRepetitionSeparator"));

        // The position in this array is the EDIStandard value: 0 gives X12, 6 gives Loop and 7
        // gives Text.
        String[] names = {"X12", "Simple", "XML", "Delimited", "Fixed", "Raw", "Loop", "Text"};
        for (int mode = 0; mode < names.length; mode++) {
            s.config("EDIStandard=" + mode);
            assertEquals(names[mode], s.getReaderName());
        }
        // The number 2 is kept as the integer getXmlComments returns, while reading the setting by
        // name yields the text "False".
        s.config("UseXMLComments=2");
        assertEquals(2, s.getXmlComments());
        assertEquals("False", s.config("UseXMLComments"));
        // Unknown setting names are rejected with error code 202 rather than ignored.
        CipherException e = assertThrows(CipherException.class, () -> s.config("NoSuchSetting=1"));
        assertEquals(202, e.getErrorCode());
    }

    @Test
    void schemaFilesAreListedAndPrinted() {
        X12ParserSettings s = new X12ParserSettings(null);
        // Each AddSchemaFilename call appends one entry, so two calls give a list of two, in the
        // order added.
        s.config("AddSchemaFilename=810.json");
        s.config("AddSchemaFilename=850.json");
        // The test relies on getting the stored entry itself, since the element tree added to it
        // below appears in the printout.
        SchemaFile f = s.getSchemaFile("850.json");
        assertEquals(2, s.getSchemaFiles().getFiles().size());
        // The two numbers print as the bounds in BEG[1,1]; the child built with true prints [NOT
        // USED] instead of bounds.
        SchemaElement beg = new SchemaElement("BEG", 1, 1, false);
        beg.children.add(new SchemaElement("BEG01", 0, 1, true));
        f.children.add(beg);
        // The files print in order, split by a blank line and a dashed rule, with CRLF line ends.
        // Each name is followed by its elements, indented two spaces per level; 810.json has no
        // elements, so only its name shows.
        assertEquals("810.json\r\n\r\n------------------------------------------\r\n850.json\r\n"
                + "  BEG[1,1]\r\n    BEG01[NOT USED]\r\n", s.config("printSchemas"));
    }

    @Test
    void validationProblemsFollowTheStrictness() {
        // Collects xpath:error pairs so the test can tell which problems reached the warning
        // callback.
        List<String> warned = new ArrayList<>();
        X12ParserSettings s = new X12ParserSettings(null) {
            @Override
            public void onValidationWarning(int ord, String xpath, int err, String msg, String seg, String el, String v, int sp, int src, int line) {
                warned.add(xpath + ":" + err);
            }
        };
        // In Warn mode a problem goes only to onValidationWarning and nothing is thrown.
        s.config("StrictSchemaValidation=Warn");
        s.reportValidationProblem(1, "/ST/BEG", 5, "bad", "BEG", "BEG01", "x", 2, 30, 1);
        assertEquals(List.of("/ST/BEG:5"), warned);
        // Fail is stored as the number 2, and in that mode the same problem throws error 1099 with
        // the xpath as its message.
        s.config("StrictSchemaValidation=Fail");
        assertEquals("2", s.config("StrictSchemaValidation"));
        CipherException e = assertThrows(CipherException.class,
                () -> s.reportValidationProblem(1, "/ST/BEG", 5, "bad", "BEG", "BEG01", "x", 2, 30, 1));
        assertEquals(1099, e.getErrorCode());
        assertEquals("/ST/BEG", e.getMessage());
        // Ignore drops the problem: nothing is thrown, and the warning list keeps only its one
        // earlier entry.
        s.config("StrictSchemaValidation=Ignore");
        s.reportValidationProblem(1, "/ST/N1", 5, "bad", "N1", "N101", "x", 2, 30, 1);
        assertEquals(1, warned.size());
    }
}
