package application

import android.app.Application

/** The application class that BaseApp builds on. */
open class BaseApplication : Application()
