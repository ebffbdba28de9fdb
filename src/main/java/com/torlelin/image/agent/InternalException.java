package com.torlelin.image.agent;

/**
 * Unchecked failure of an agent operation; the cause id tells what kind of failure it is.
 */
public class InternalException extends RuntimeException {

	public static final int USER_INPUT_ERROR = 1;
	public static final int DEVICE_INTERACTION = 2;
	public static final int INTERNAL_ERROR = 3;
	public static final int OPERATION_FAILURE = 4;
	public static final int STOP_BY_USER = 5;

	private final Integer causeId;

	public InternalException(Throwable cause, String message, int causeId) {
		super(message, cause);
		this.causeId = causeId;
	}

	public Integer getCauseId() {
		return causeId;
	}
}
