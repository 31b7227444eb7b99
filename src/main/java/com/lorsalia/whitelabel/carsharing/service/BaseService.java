/*
 * Holds the context and the AuthManager obtained for it, for the service singletons and their
 * inner request tasks; the constructor leaves loginInterceptor null.
 */
package com.lorsalia.whitelabel.carsharing.service;

import android.content.Context;

import com.lorsalia.whitelabel.carsharing.LoginInterceptor;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;

/**
 * Classe base dei servizi: conserva il contesto e l'AuthManager.
 */
@Deprecated
public abstract class BaseService {
	protected Context context;
	protected LoginInterceptor loginInterceptor;
	protected AuthManager authManager;

	public BaseService(Context context) {
		this.context = context;
		this.authManager = AuthManager.getInstance(context);
	}
}
