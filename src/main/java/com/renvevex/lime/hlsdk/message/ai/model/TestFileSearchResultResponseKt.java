/*
 * Holds two fixed JSON payloads: a file search result and a chat message summary. Both are
 * compile-time constants, so the compiler inlines them into callers, and any edit needs those
 * callers recompiled.
 */
package com.renvevex.lime.hlsdk.message.ai.model;

import org.jetbrains.annotations.NotNull;

/**
 * Both fields are public static final strings, read without creating an instance.
 */
public final class TestFileSearchResultResponseKt {
    /**
     * A JSON object with a files array and a search_term string. Each array element is a row with
     * two slots, c0 and c1. Every slot has file_name, mime_type, file_url and thumbnail_url. Five
     * of the six slots carry a numeric file_index, running 1 to 4 and then -1, while the first
     * carries file_ex set to 0. The last slot is blank, with empty strings and index -1, so five
     * real files fill three rows. Each thumbnail_url is a custom-scheme icon address whose query
     * parameters hold a percent-encoded URL and MIME type, so application/pdf appears as
     * application%2Fpdf. The leading newline and indentation are JSON whitespace and do not change
     * parsing.
     */
    @NotNull
    public static final String FILE_SEARCH_RESPONSE = "\n        {\n" +
            "        \"files\": [\n" +
            "            {\n" +
            "                \"c0\": {\n" +
            "                    \"file_name\": \"apex2.pdf\",\n" +
            "                    \"mime_type\": \"application/pdf\",\n" +
            "                    \"file_ex\": 0,\n" +
            "                    \"file_url\": \"https://drive.google.com/uc?id=11pifidcocjHLQgwRxb-KJ9asQ76EPMAy&export=download\",\n" +
            "                    \"thumbnail_url\": \"hl-icon://built-in?file_url=https%3A%2F%2Fdrive.google.com%2Fuc%3Fid%3D11pifidcocjHLQgwRxb-KJ9asQ76EPMAy%26export%3Ddownload&mime_type=application%2Fpdf\"\n" +
            "                },\n" +
            "                \"c1\": {\n" +
            "                    \"file_name\": \"Apex Overview Brochure pdf.pdf\",\n" +
            "                    \"mime_type\": \"application/pdf\",\n" +
            "                    \"file_index\": 1,\n" +
            "                    \"file_url\": \"https://drive.google.com/uc?id=1THM9JDUN-ydSQukmEDEgH0awfFKN3yqZ\",\n" +
            "                    \"thumbnail_url\": \"hl-icon://built-in?file_url=https%3A%2F%2Fdrive.google.com%2Fuc%3Fid%3D1THM9JDUN-ydSQukmEDEgH0awfFKN3yqZ%26export%3Ddownload&mime_type=application%2Fpdf\"\n" +
            "                }\n" +
            "            },\n" +
            "            {\n" +
            "                \"c0\": {\n" +
            "                    \"file_name\": \"Apex2 Installation.pdf\",\n" +
            "                    \"mime_type\": \"application/pdf\",\n" +
            "                    \"file_index\": 2,\n" +
            "                    \"file_url\": \"https://drive.google.com/uc?id=1THRzMH-LOLltCSFiUvIEFcE7tBolEOsi&export=download\",\n" +
            "                    \"thumbnail_url\": \"hl-icon://built-in?file_url=https%3A%2F%2Fdrive.google.com%2Fuc%3Fid%3D1THRzMH-LOLltCSFiUvIEFcE7tBolEOsi%26export%3Ddownload&mime_type=application%2Fpdf\"\n" +
            "                },\n" +
            "                \"c1\": {\n" +
            "                    \"file_name\": \"Apex2 Secifications.pdf\",\n" +
            "                    \"mime_type\": \"application/pdf\",\n" +
            "                    \"file_index\": 3,\n" +
            "                    \"file_url\": \"https://drive.google.com/uc?id=1TIzqXEP25m4tX-IRtVpfgwxSo4Q0ROEZ&export=download\",\n" +
            "                    \"thumbnail_url\": \"hl-icon://built-in?file_url=https%3A%2F%2Fdrive.google.com%2Fuc%3Fid%3D1TIzqXEP25m4tX-IRtVpfgwxSo4Q0ROEZ%26export%3Ddownload&mime_type=application%2Fpdf\"\n" +
            "                }\n" +
            "            },\n" +
            "            {\n" +
            "                \"c0\": {\n" +
            "                    \"file_name\": \"Apex2Controller.png\",\n" +
            "                    \"mime_type\": \"image/png\",\n" +
            "                    \"file_index\": 4,\n" +
            "                    \"file_url\": \"https://drive.google.com/uc?id=1gITTHsmCQdRJTlh1uwfT0P_VbGgk2SUv&export=download\",\n" +
            "                    \"thumbnail_url\": \"hl-icon://built-in?file_url=https%3A%2F%2Fdrive.google.com%2Fuc%3Fid%3D1gITTHsmCQdRJTlh1uwfT0P_VbGgk2SUv%26export%3Ddownload&mime_type=image%2Fpng\"\n" +
            "                },\n" +
            "                \"c1\": {\n" +
            "                    \"file_name\": \"\",\n" +
            "                    \"mime_type\": \"\",\n" +
            "                    \"file_index\": -1,\n" +
            "                    \"file_url\": \"\",\n" +
            "                    \"thumbnail_url\": \"\"\n" +
            "                }\n" +
            "            }\n" +
            "        ],\n" +
            "        \"search_term\": \"apex2\"\n" +
            "    }\n" +
            "    ";

    @NotNull
    public static final String TEST_AI_MESSAGE_SUMMARY_RESPONSE = "\n" +
            "    {\"message\":\"**Part 1: Brief Summary**\\n\\nThe document titled \\\"Contoso 92002092 - Apex2 4.0 Installation.pdf\\\" provides comprehensive instructions for the installation, maintenance, and operation of the Apex2 dispensing controller system. Key sections include:\\n\\n1. Introduction and Features\\n2. Specifications and Dimensions\\n3. Installation Equipment\\n4. Installation Procedures\\n5. Setting Up Controller\\n6. Alarms\\n7. FAQ\u2019s and Troubleshooting\\n8. Performance Check\\n9. Replacement Parts Guide\\n10. Apex2 Controller Menu Flow\\n\\n**Part 2: Quick Procedure List**\\n\\n1. **New Install Wiring** (Pages 10-11)\\n   - Machine Signals and Apex2 Power\\n   - I/O Board Connections\\n   - Sealing Block\\n\\n2. **Retrofit-Kit (Converting Apex to Apex2)** (Pages 14-16)\\n   - Apex Rinse Additive Signal Wire\\n   - Apex 2 I/O Board\\n   - Notice of Existing Machine Signals and System Power\\n   - Apex Board disposal\\n\\n3. **Setting Up Controller** (Pages 17-18)\\n   - Controller Setup\\n   - Alarms\\n   - Activation and Deactivation Specification\\n\\n4. **Appendix** (Pages 20-23)\\n   - FAQ\u2019s and Troubleshooting\\n\\n5. **Performance Check** (Page 24)\\n   - Replacement Parts Guide\\n   - Apex2 Controller Menu Flow\"}\n";

}
