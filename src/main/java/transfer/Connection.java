package transfer;

/** A channel to the back end, bound to the thread that opened it. */
public interface Connection {
	Response performTransfer(TransferRequest transferRequest);

	StatusCode closeConnection();
}
