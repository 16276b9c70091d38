package com.velteza.remotehmifree;

final class AssumeRoleListener implements AssumeRoleCommand {
    final DistributeActivity activity;

    public AssumeRoleListener(DistributeActivity activity) {
        this.activity = activity;
    }

    @Override
    public ResultCode onIntPair(int assumeType, int role) {
        // The role shown depends only on role; assumeType is not read. Roles 1 and 3 both show
        // server, and unknown values show NOASSUME.
        switch (role) {
            case 1:
            case 3:
                this.activity.statusIcons.setAssumeState(AssumeType.ASSUME_SERVER);
                break;
            case 2:
                this.activity.statusIcons.setAssumeState(AssumeType.ASSUME_CLIENT);
                break;
            case 0:
            default:
                this.activity.statusIcons.setAssumeState(AssumeType.NOASSUME);
                break;
        }
        return ResultCode.STATUS_OK;
    }
}
