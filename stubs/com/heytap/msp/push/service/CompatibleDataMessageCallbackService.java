/* Stands in for the Heytap push SDK's com.heytap.msp.push.service.CompatibleDataMessageCallbackService:
 * the same service for older ColorOS (action com.coloros.mcs.action.RECEIVE_MCS_MESSAGE). */
package com.heytap.msp.push.service;

public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
