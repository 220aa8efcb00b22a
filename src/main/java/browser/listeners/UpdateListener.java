package browser.listeners;

import app.model.ProductType;
import app.model.StatusCode;
import app.model.UpdateResult;
import app.model.UpdateTarget;

/** The app's listener for update notices and the results of the update commands. */
public interface UpdateListener {
	void onUpdateBegin(ProductType product, UpdateResult result);

	void onUpdateInformationAvailable(ProductType product, StatusCode status, String url, String newVersion, UpdateTarget updateTarget, int features);

	void onOpenInfoUrlEnd(ProductType product, UpdateResult result);
}
