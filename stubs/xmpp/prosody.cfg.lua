-- Local chat server for the tests and StartApp (src/test/java/com/ixnorel/r/ProsodyServer.java).
-- ProsodyServer writes a copy under target/ with @DIR@ (its data directory) and @PORT@ (a free
-- port) filled in. The domain is the one the app names; clients connect to 127.0.0.1.
run_as_root = true              -- CI runs as root; without it prosody refuses to start and hangs
data_path = "@DIR@/data"
certificates = "@DIR@/certs"    -- empty: no TLS offered
pidfile = "@DIR@/prosody.pid"
log = { { levels = { min = "info" }, to = "file", filename = "@DIR@/prosody.log" } }
interfaces = { "127.0.0.1" }
local_interfaces = { "127.0.0.1" }
c2s_ports = { @PORT@ }
c2s_direct_tls_ports = { }
s2s_ports = { }
http_ports = { }
https_ports = { }
modules_enabled = { "disco"; "roster"; "saslauth"; "ping"; "posix"; }
modules_disabled = { "s2s"; "s2s_auth_certs"; }
authentication = "internal_hashed"   -- SCRAM-SHA-1 without TLS, which Smack picks
c2s_require_encryption = false
s2s_require_encryption = false
allow_registration = false
storage = "internal"
VirtualHost "xmpp.backend.example"
