package duia.duiaapp.login.ui.getpw

/** Posted on EventBus when a password has been reset. */
class PasswordChangedEvent
