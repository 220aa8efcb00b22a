/*
 * Passes an empty list to the SDK, which fills it with candidate SSMS node ids and returns a
 * status code. An SsmsNode is built from that status and the first id. The call is logged on entry
 * and on exit through SdkLogger.
 */
package app.dispatch2;

import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.util.ArrayList;

import app.info.SsmsInformation;
import app.model.AvailabilityStatus;
import app.ssms.SsmsNodeInfo;

public class SsmsNodeProvider implements SsmsInformation {

    private static final String tag = SdkLogger.classTag(SsmsNodeProvider.class);

    private final SdkInterface sdk = new SdkInterface();

    public SsmsNodeInfo getSsmsNode() {
        SdkLogger.LOG.begin(tag).writeString("-> getSsmsNode()").end();
        ArrayList<String> potentialSsmsNodes = new ArrayList<String>();

        // get node id from sdk
        AvailabilityStatus status = AvailabilityStatus.fromCode(sdk.getSsmsNodeInformation(potentialSsmsNodes));

        SsmsNode ssmsNode;
        try {
            // Ids after the first are ignored. An empty list yields NOT_AVAILABLE with a null id,
            // whatever status code the SDK returned.
            ssmsNode = new SsmsNode(status, potentialSsmsNodes.get(0));
        } catch (IndexOutOfBoundsException e) {
            // sdk did not report any possible node id
            ssmsNode = new SsmsNode(AvailabilityStatus.NOT_AVAILABLE, null);
        }

        // The exit line shows the result in SsmsNode's status:id form.
        SdkLogger.LOG.begin(tag).writeString("<- getSsmsNode(").writeText(ssmsNode.toString()).writeString(")").end();

        return ssmsNode;
    }
}
