// Stand-in for App Center's ErrorReport (service retired): the error, its properties and the attachments it carries.
package com.microsoft.appcenter.crashes.model;

import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ErrorReport {
    public final Throwable throwable;
    public final Map<String, String> properties;
    public final List<ErrorAttachmentLog> attachments = new ArrayList<>();

    public ErrorReport(Throwable throwable, Map<String, String> properties) {
        this.throwable = throwable;
        this.properties = properties;
    }
}
