/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.bc.service;

public interface TransferService {
}
