-- XMPP server for the tests (Debian's prosody): the app and the dispatch-centre stand-in log in here, on 127.0.0.1,
-- domain localhost. .ci/run makes the certificate, creates the accounts with prosodyctl and starts prosody with it.
pidfile = "/var/lib/prosody/prosody.pid"
data_path = "/var/lib/prosody"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "posix" }
-- no storage of messages for an account that is offline: a test never gets an earlier run's frames
modules_disabled = { "s2s"; "offline" }
authentication = "internal_hashed"
certificates = "/etc/prosody/certs"
log = { info = "/var/lib/prosody/prosody.log" }

VirtualHost "localhost"
