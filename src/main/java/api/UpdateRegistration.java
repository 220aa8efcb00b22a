package api;

import app.model.ProductType;

/** The update commands; results go to the registered UpdateListener. */
public interface UpdateRegistration {
	void openInfoUrl(ProductType device);

	void startUpdate(ProductType device);
}
