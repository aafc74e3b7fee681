package com.valdaria.weme.gate;

/**
 * Types of the gate answer. GateService.convertStringToServiceStatus maps the gate's client status
 * strings onto WmGateServiceStatus.
 */
public final class WmGateTypes {

	public static enum WmGateServiceStatus {
		WM_GATE_SERVICE_SERVICE,
		WM_GATE_SERVICE_PREPARE,
		WM_GATE_SERVICE_FINISHED,
		WM_GATE_SERVICE_TEST,
		WM_GATE_SERVICE_UPGRADE_RECOMMEND,
		WM_GATE_SERVICE_UPGRADE_ESSENTIAL,
		WM_GATE_SERVICE_UNKNOWN
	}

	private WmGateTypes() {
	}
}
