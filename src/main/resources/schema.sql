CREATE TABLE IF NOT EXISTS gitrepo (
  id VARCHAR(36) PRIMARY KEY, service VARCHAR(255), url TEXT UNIQUE, auth_type VARCHAR(16), token TEXT,
  login VARCHAR(255), password TEXT, status VARCHAR(64), type VARCHAR(32), enabled BOOLEAN,
  local_path TEXT UNIQUE, tracker_id VARCHAR(36));
CREATE TABLE IF NOT EXISTS trackers (
  id UUID PRIMARY KEY, name VARCHAR(255), tracker_type VARCHAR(32) NOT NULL, base_url TEXT NOT NULL,
  auth_type VARCHAR(32) NOT NULL, auth_credentials TEXT, project_id VARCHAR(255),
  project_name VARCHAR(255), is_active BOOLEAN NOT NULL DEFAULT TRUE,
  created_at TIMESTAMP NOT NULL DEFAULT now(), updated_at TIMESTAMP NOT NULL DEFAULT now(),
  CONSTRAINT uq_trackers_type_url UNIQUE (tracker_type, base_url));
CREATE TABLE IF NOT EXISTS repository_tracker_settings (
  id UUID PRIMARY KEY, repository_id VARCHAR(36) NOT NULL UNIQUE, tracker_type VARCHAR(32),
  base_url TEXT, auth_config TEXT, project_id VARCHAR(255), project_name VARCHAR(255),
  is_active BOOLEAN DEFAULT TRUE, created_at TIMESTAMP, updated_at TIMESTAMP);
CREATE TABLE IF NOT EXISTS tasks (
  id VARCHAR(36) PRIMARY KEY, external_task_id VARCHAR(255), external_project_id VARCHAR(255),
  tracker_type VARCHAR(32) NOT NULL, title TEXT, repository_uuid VARCHAR(36));
CREATE TABLE IF NOT EXISTS documentation_page_tasks (
  page_id VARCHAR(36) NOT NULL, task_id VARCHAR(36) NOT NULL, PRIMARY KEY (page_id, task_id));
CREATE INDEX IF NOT EXISTS ix_doc_page_tasks_task ON documentation_page_tasks (task_id);
CREATE TABLE IF NOT EXISTS doc_page_graph_link (
  page_uuid VARCHAR(36) NOT NULL, object_uuid VARCHAR(36) NOT NULL, object_type VARCHAR(32) NOT NULL,
  PRIMARY KEY (page_uuid, object_uuid));
CREATE INDEX IF NOT EXISTS ix_doc_page_graph_link_object ON doc_page_graph_link (object_uuid, object_type);
CREATE TABLE IF NOT EXISTS doc_page_index (
  page_uuid VARCHAR(36) PRIMARY KEY, file_path TEXT NOT NULL,
  updated_at TIMESTAMPTZ NOT NULL DEFAULT now());
CREATE TABLE IF NOT EXISTS feedback_queue (
  id VARCHAR(36) PRIMARY KEY, description TEXT NOT NULL, context_json TEXT, files_metadata TEXT,
  created_at TIMESTAMPTZ NOT NULL,
  status VARCHAR(16) NOT NULL CHECK (status IN ('PENDING','PROCESSING','DONE','FAILED')),
  retry_count INTEGER NOT NULL DEFAULT 0, max_retries INTEGER NOT NULL DEFAULT 3, last_error TEXT,
  task_id VARCHAR(64), page_url TEXT);
CREATE INDEX IF NOT EXISTS ix_feedback_queue_status ON feedback_queue (status, created_at);
CREATE TABLE IF NOT EXISTS feedback_attachments (
  id VARCHAR(36) PRIMARY KEY,
  feedback_id VARCHAR(36) NOT NULL REFERENCES feedback_queue (id) ON DELETE CASCADE,
  original_name TEXT, storage_path TEXT NOT NULL, size_bytes BIGINT NOT NULL,
  content_type VARCHAR(255), created_at TIMESTAMPTZ NOT NULL);
CREATE INDEX IF NOT EXISTS ix_feedback_attachments_feedback ON feedback_attachments (feedback_id);
CREATE TABLE IF NOT EXISTS brokers (
  id VARCHAR(255) PRIMARY KEY, name VARCHAR(255), url TEXT, type VARCHAR(16));
